// Stand-in for a tree list view library, which no registry here serves, under the shrunk names
// this app calls (j.a.a.*): only the members the app calls.
package j.a.a;

/**
 * What a shown row needs to know of its node.
 */
public class h_2<T> {
    /** The node's id. */
    public final T a;
    /** The node's level: 0 for a top-level node. */
    public final int b;
    /** Whether the node has children. */
    public final boolean c_4;
    /** Whether the node is shown. */
    public final boolean d;
    /** Whether the node's children are shown. */
    public final boolean e;

    public h_2(T id, int level, boolean withChildren, boolean visible, boolean expanded) {
        this.a = id;
        this.b = level;
        this.c_4 = withChildren;
        this.d = visible;
        this.e = expanded;
    }

    @Override
    public String toString() {
        return "node " + a + " (level " + b + (c_4 ? ", children" : "") + (d ? ", shown" : "") + (e ? ", expanded" : "") + ")";
    }
}
