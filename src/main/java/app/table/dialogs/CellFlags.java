/*
 * Holds two public, mutable flags for a cell: expanded and selectable.
 */
package app.table.dialogs;

public class CellFlags {
    public boolean expanded;
    public boolean selectable;

    public CellFlags(boolean expanded, boolean selectable) {
        this.expanded = expanded;
        this.selectable = selectable;
    }
}
