// Stand-in for a tree list view library, which no registry here serves, under the shrunk names
// this app calls (j.a.a.*): only the members the app calls.
package j.a.a;

/**
 * Builds a tree from nodes given in depth-first order with their levels.
 */
public class f_2<T> {
    public final i_2<T> a;
    /** The last node added, and its level. */
    public T b_1 = null;
    public int c = -1;

    public f_2(i_2<T> manager) {
        this.a = manager;
    }

    /**
     * Adds the next node of a depth-first walk: its parent is the nearest node before it that is
     * one level higher up.
     */
    public synchronized void b(T id, int level) {
        if (level > c + 1) {
            throw new IllegalArgumentException("node " + id + " at level " + level + " follows level " + c);
        }
        T parent = b_1;
        int parentLevel = c;
        while (parent != null && parentLevel >= level) {
            parent = a.j(parent);
            parentLevel--;
        }
        a.e(level == 0 ? null : parent, id);
        b_1 = id;
        c = level;
    }
}
