// Stand-in for a tree list view library, which no registry here serves, under the shrunk names
// this app calls (j.a.a.*): only the members the app calls.
package j.a.a;

import java.util.List;

/**
 * The state of a tree of node ids: which nodes there are, their levels, and which are expanded.
 */
public interface i_2<T> {

    /** Collapses the node and every node below it. */
    void b(T id);

    /** Expands the node's direct children. */
    void c(T id);

    /** The node's children, in order. */
    List<T> d(T id);

    /** Adds a node as the last child of the given parent (null: of the root). */
    void e(T parent, T id);

    /** The node's information. */
    h_2<T> i(T id);

    /** The node's parent, or null for a top-level node. */
    T j(T id);

    /** The ids of the nodes now shown, in the order they are shown. */
    List<T> k();

    /** Tells the observers that the tree changed. */
    void l();

    /** The node's level: 0 for a top-level node. */
    int m(T id);

    void a(android.database.DataSetObserver observer);
}
