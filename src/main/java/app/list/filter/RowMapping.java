package app.list.filter;

import app.layout.view.GridView;

/**
 * Maps table rows to entries. Column count is read from getRowHeight(), and the label cache holds
 * one slot per column.
 */
public class RowMapping
{
    /** Mapping table rows to entries: */
    public int[] rowIndexes;
    /** Number of entries: */
    public int entryCount;
    /** Visibility flag per entry: */
    public final boolean[] visible;
    /** Cached labels: */
    public String[] cache;

    public final boolean enabled;
    /** Number of table columns. */
    public final int columnCount;
    /** Mapped table. */
    public final GridView table;

    public RowMapping(GridView table)
    {
        this.table = table;
        visible = new boolean[table.getEntryCount()];

        enabled = true;
        columnCount = table.getRowHeight();
        cache = new String[columnCount];
        reset();
    }

    public void reset()
    {
        // Each reset drops every cached label.
        cache = new String[columnCount];
        entryCount = table.getEntryCount();

        for (int i = 0; i < visible.length; ++i)
            visible[i] = true;
        // Starts as the identity mapping, row i showing entry i, with every entry visible.
        rowIndexes = new int[entryCount];
        for (int i = 0; i < rowIndexes.length; ++i)
            rowIndexes[i] = i;

    }

}
