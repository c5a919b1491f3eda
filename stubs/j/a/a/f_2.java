// Stand-in for a tree list view library, which no registry here serves, under the shrunk names
// this app calls (j.a.a.*): only the members the app calls.
package j.a.a;

/**
 * Builds a tree from nodes given in depth-first order with their levels.
 */
public class f_2<T> {
    public final i_2<T> manager;
    /** The last node added, and its level. */
    public T lastId = null;
    public int lastLevel = -1;

    public f_2(i_2<T> manager) {
        this.manager = manager;
    }

    /**
     * Adds the next node of a depth-first walk: its parent is the nearest node before it that is
     * one level higher up.
     */
    public synchronized void b(T id, int level) {
        if (level > lastLevel + 1) {
            throw new IllegalArgumentException("node " + id + " at level " + level + " follows level " + lastLevel);
        }
        T parent = lastId;
        int parentLevel = lastLevel;
        while (parent != null && parentLevel >= level) {
            parent = manager.j(parent);
            parentLevel--;
        }
        manager.e(level == 0 ? null : parent, id);
        lastId = id;
        lastLevel = level;
    }
}
