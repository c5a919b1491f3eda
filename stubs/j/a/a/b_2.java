// Stand-in for a tree list view library, which no registry here serves, under the shrunk names
// this app calls (j.a.a.*): only the members the app calls.
package j.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the in-memory tree: its id, parent, level, whether it is shown, and its children.
 */
public class b_2<T> {
    public final T a;
    public final T b;
    public final int c;
    public boolean d;
    /** The children's nodes, in order. */
    public final List<b_2<T>> f = new ArrayList<b_2<T>>();
    /** The children's ids, made from f when asked for; null when f changed. */
    public List<T> g = null;

    public b_2(T id, T parent, int level, boolean visible) {
        this.a = id;
        this.b = parent;
        this.c = level;
        this.d = visible;
    }

    public synchronized List<T> a() {
        if (g == null) {
            g = new ArrayList<T>(f.size());
            for (b_2<T> child : f) {
                g.add(child.a);
            }
        }
        return g;
    }

    public synchronized b_2<T> a(T id, boolean visible) {
        b_2<T> child = new b_2<T>(id, this.a, this.c + 1, visible);
        f.add(child);
        g = null;
        return child;
    }

    /** Whether the children are shown: true when the first child is. */
    public synchronized boolean b() {
        return !f.isEmpty() && f.get(0).d;
    }
}
