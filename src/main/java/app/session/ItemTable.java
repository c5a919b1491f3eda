package app.session;

import java.util.Hashtable;

/**
 * Store object for arbitrary items.
 */
public class ItemTable {
    /** Item store */
    public final Hashtable    items;

    /**
     * Creates an empty item table.
     */
    public ItemTable() {
        // It starts empty. The field is final, but the table's contents stay mutable.
        items = new Hashtable();
    }
}
