// Stand-in for a tree list view library, which no registry here serves, under the shrunk names
// this app calls (j.a.a.*): only the members the app calls.
package j.a.a;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the tree in memory. The root node (c) is hidden and has level -1; its children are the
 * top-level nodes.
 */
public class c_2<T> implements i_2<T> {
    /** Every node by id. */
    public final Map<T, b_2<T>> b = new HashMap<T, b_2<T>>();
    /** The hidden root. */
    public final b_2<T> c = new b_2<T>(null, null, -1, true);
    /** The shown ids, made when asked for; null when the tree changed. */
    public List<T> visibleIds = null;
    public final Set<DataSetObserver> observers = new HashSet<DataSetObserver>();

    private b_2<T> node(T id) {
        if (id == null) {
            return c;
        }
        b_2<T> found = b.get(id);
        if (found == null) {
            throw new IllegalArgumentException("no node " + id);
        }
        return found;
    }

    @Override
    public synchronized void b(T id) {
        b_2<T> n = node(id);
        if (n == c) {
            for (b_2<T> child : c.f) {
                hideBelow(child);
            }
        } else {
            hideBelow(n);
        }
        l();
    }

    private void hideBelow(b_2<T> n) {
        for (b_2<T> child : n.f) {
            child.d = false;
            hideBelow(child);
        }
    }

    @Override
    public synchronized void c(T id) {
        for (b_2<T> child : node(id).f) {
            child.d = true;
        }
        l();
    }

    @Override
    public synchronized List<T> d(T id) {
        return node(id).a();
    }

    @Override
    public synchronized void e(T parent, T id) {
        if (b.containsKey(id)) {
            throw new IllegalArgumentException("node " + id + " is already in the tree");
        }
        b_2<T> p = node(parent);
        // A new node is shown; collapsing its parent hides it.
        b.put(id, p.a(id, true));
        l();
    }

    @Override
    public synchronized h_2<T> i(T id) {
        b_2<T> n = node(id);
        return new h_2<T>(id, n.c, !n.f.isEmpty(), n.d, n.b());
    }

    @Override
    public synchronized T j(T id) {
        return node(id).b;
    }

    @Override
    public synchronized List<T> k() {
        if (visibleIds == null) {
            List<T> ids = new ArrayList<T>();
            collectShown(c, ids);
            visibleIds = ids;
        }
        return visibleIds;
    }

    private void collectShown(b_2<T> n, List<T> shown) {
        for (b_2<T> child : n.f) {
            if (child.d) {
                shown.add(child.a);
                collectShown(child, shown);
            }
        }
    }

    @Override
    public synchronized void l() {
        visibleIds = null;
        for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
            observer.onChanged();
        }
    }

    @Override
    public synchronized int m(T id) {
        return node(id).c;
    }

    @Override
    public synchronized void a(DataSetObserver observer) {
        observers.add(observer);
    }
}
