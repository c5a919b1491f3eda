package app.list.sort;

import app.dataaccess.model.AnswerStore;
import app.dataaccess.model.ItemSettings;
import app.layout.view.GridView;
import app.list.filter.RowMapping;
import app.util.ByteUtils;

public class RowSorter
{
    /** Sorted table rows: */
    public int[] visibleRows;
    /** Sorted table. */
    public final GridView table;

    public final boolean[] primaryFlags;
    public final boolean[] textFlags;

    public final int[] order;

    public final RowMapping mapping;

    public RowSorter(GridView table)
    {
        RowMapping mapper = new RowMapping(table);

        int columnCount;
        // As in RowMapping, the column count comes from getRowHeight().
        columnCount = table.getRowHeight();
        this.table = table;
        primaryFlags = new boolean[columnCount];
        textFlags = new boolean[columnCount];
        order = new int[table.getEntryCount()];
        mapping = mapper;
        boolean found = false;
        for (int i = 0; i < columnCount; i++)
        {
            // settings of the cell renderer for current grid column:
            ItemSettings settings = table.getCellRenderer(i).synevelState;
            byte ct = settings.kind;
            // A column can be primary only with a non-zero kind and the sticky setting. Only the
            // first such column is flagged.
            boolean primarySort = ct != 0 && settings.sticky;
            // only one primary may be sorted:
            primaryFlags[i] = !found && primarySort;
            // The text flag is passed as the ascending argument. Kind 0 or 1 columns sort in
            // natural order, all others reversed.
            textFlags[i] = ct == 1 || ct == 0;
            if (primarySort)
                found = true;
        }
        // With no candidate, column 0 is used, which needs at least one column.
        if (!found)
            // no primary sort column, sort on first column:
            primaryFlags[0] = true;
        // Since saved is false, the values argument is never read and may be null.
        sort(null, false);
        visibleRows = new int[order.length];
        // copy items to sorted internal table:
        for (int i = 0, j = 0; j < order.length; ++j)
            visibleRows[i++] = order[j];
    }


    /**
     * Creating a RowSortKey without secondary sort value.
     * @param index entry index.
     * @param value value as a singular String value.
     * @param asc   sort direction flag.
     * @param type  column type for this cell.
     * @return <code>RowSortKey</code> instance.
     */
    public final RowSortKey newKey(int index, String value, boolean asc, byte type)
    {
        return new RowSortKey(index, value, asc, type, false, null, true);
    }

    public final void sort(String[][] values, boolean saved)
    {
        // prefer primary sort columns:
        int i;
        for (i = 0; i < primaryFlags.length; i++)
            if (primaryFlags[i])
                break;
        // no primary sort column:
        if (i == primaryFlags.length)
            i = -1;
        final int entryCount = table.getEntryCount();
        if (i != -1)
        {
            RowSortKey[] keys = new RowSortKey[entryCount];
            ItemSettings settings = table.getCellRenderer(i).synevelState;
            for (int j = 0; j < entryCount; j++)
            {
                AnswerStore style = table.getCellStyle(j);
                byte atype = settings.synevelKind;
                // When saved is true, values[j][i] must exist for every entry. The value type is
                // the column's synevelKind, the same for all rows.
                keys[j] = newKey(j, saved ? values[j][i] : style.getRawAnswer(settings.label), textFlags[i], atype);
            }
            ByteUtils.quickSort(keys, 0, entryCount - 1, null);
            for (int j = 0; j < entryCount; j++)
                order[j] = keys[j] != null ? keys[j].index : j;
        } else
            for (int j = 0; j < entryCount; j++)
                order[j] = j;
    }


    /**
     * Apply the sort order indexes to the given rows, keeping only those rows in sort order.
     */
    public final void reorder(int[] values)
    {
        // This keeps the given rows in the sequence of order. Example: order [2,0,1] and values
        // [1,2] give [2,1]. Rows not found in order leave trailing zeros, and duplicates are
        // copied each time.
        visibleRows = new int[values.length];
        int k = 0;
        for (int i = 0; i < order.length; i++)
        {
            for (int j = 0; j < values.length; j++)
                if (values[j] == order[i])
                    visibleRows[k++] = values[j];
        }
    }


}
