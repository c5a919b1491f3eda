package app.list.sort;

import app.list.filter.SearchHelper;
import app.model.element.ContentModel;
import app.screen.table.PositionException;
import app.util.ByteUtils;

public class ColumnSorter
{
    /** Sorted table model. */
    public final ContentModel table;

    public final boolean[] primaryFlags;
    public final boolean[] textFlags;

    public final int[] order;

    public final SearchHelper helper;

    public ColumnSorter(ContentModel table, SearchHelper helper)
    {

        int columnCount = table.getColumnCount();
        this.table = table;
        primaryFlags = new boolean[columnCount];
        textFlags = new boolean[columnCount];
        order = new int[table.getRowCount()];
        this.helper = helper;
        for (int i = 0; i < columnCount; ++i)
        {
            // primary sort column:
            primaryFlags[i] = table.getPrimarySortColumn() == table.getColumnSortIndex(i);
            textFlags[i] = !table.isNoTextColumn(i);
        }

        sort(null, false);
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

    public final RowSortKey newKeyFull(int index, String value, boolean asc, byte type, boolean hasSecond, String secondValue, boolean desc)
    {
        return new RowSortKey(index, value, asc, type, hasSecond, secondValue, desc);
    }

    /**
     * Get next visible row in sort order.
     * @param row current row for movement operation.
     * @return new row for current movement.
     */
    public int nextInGroup(int row)
    {
        // Finds the row in order and skips rows the helper marks invisible. If the row is not
        // found, or no visible row follows, the row is returned unchanged.
        for (int i = 0; i < order.length; i++)
        {
            if (order[i] == row)
            {
                i++;

                while (i < order.length && !helper.visible[order[i]])
                {
                    i++;
                }
                if (i < order.length)
                    row = order[i];
                break;
            }
        }
        return row;
    }

    /**
     * Get previous visible row in sort order.
     * @param row current row for movement operation.
     * @return new row for current movement.
     */
    public int previousInGroup(int row)
    {
        for (int i = 0; i < order.length; i++)
        {
            if (order[i] == row)
            {
                // This mirrors nextInGroup going backwards. The first visible row, or a row not in
                // order, is returned unchanged.
                while (i > 0 && !helper.visible[order[i - 1]])
                {
                    i--;
                }
                if (i > 0)
                    row = order[i - 1];
                break;
            }
        }
        return row;
    }

    /**
     * Sort the rows on the primary sort column, or on the row labels.
     * @param values cell values used when <code>saved</code> is set.
     * @param saved  use <code>values</code> instead of the model's cell values.
     */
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
        if (i != -1)
        {
            final int entryCount = table.getRowCount();
            RowSortKey[] keys = new RowSortKey[entryCount];
            // isAscending() sets only the group direction here. The value direction comes from the
            // column's text flag.
            boolean ascending = table.isAscending();
            boolean extraSort = table.hasSecondarySort();
            String value;
            for (int j = 0; j < table.getRowCount(); ++j)
            {
                try
                {
                    byte atype = table.getCellType(j, i);
                    value = saved ? values[j][i] : table.getCellText(j, i);
                    if (extraSort)
                        keys[j] = newKeyFull(j, value, textFlags[i], atype, true, table.getRowLabel(j), !ascending);
                    else
                        keys[j] = newKey(j, value, textFlags[i], atype);
                } catch (PositionException ignored)
                {
                    // A cell that raises PositionException is sorted as a null value of type 0, so
                    // it counts as the greatest value.
                    if (extraSort)
                        keys[j] = newKeyFull(j, null, textFlags[i], (byte) 0, true, table.getRowLabel(j), !ascending);
                    else
                        keys[j] = newKey(j, null, textFlags[i], (byte) 0);
                }
            }
            ByteUtils.quickSort(keys, 0, entryCount - 1, null);
            for (int j = 0; j < entryCount; j++)
                order[j] = keys[j] != null ? keys[j].index : j;
        } else if (table.hasSecondarySort())
        {
            final int entryCount = table.getRowCount();
            RowSortKey[] keys = new RowSortKey[entryCount];
            boolean ascending = table.isAscending();
            String val;
            for (int j = 0; j < table.getRowCount(); ++j)
            {
                val = table.getRowLabel(j);
                // With no primary column, the row label serves as both value and group, and both
                // directions follow isAscending().
                keys[j] = newKeyFull(j, val, !ascending, (byte) 0, true, val, !ascending);

            }
            ByteUtils.quickSort(keys, 0, entryCount - 1, null);
            for (int j = 0; j < entryCount; j++)
                order[j] = keys[j] != null ? keys[j].index : j;
        } else
            for (int j = 0; j < table.getRowCount(); ++j)
                order[j] = j;
    }

    /**
     * The flag arrays are shared with the source sorter. Order is re-sorted against the table's
     * current row count.
     */
    public ColumnSorter(ColumnSorter columnSorter, SearchHelper helper)
    {
        table = columnSorter.table;
        primaryFlags = columnSorter.primaryFlags;
        textFlags = columnSorter.textFlags;
        this.order = new int[table.getRowCount()];
        this.helper = helper;

        sort(null, false);
    }

    public ColumnSorter(ContentModel table, SearchHelper helper, byte primary, boolean notext)
    {
        int columnCount = table.getColumnCount();
        this.table = table;
        primaryFlags = new boolean[columnCount];
        textFlags = new boolean[columnCount];
        order = new int[table.getRowCount()];
        this.helper = helper;
        for (int i = 0; i < columnCount; ++i)
        {
            // The column index comes from a byte, so a negative primary flags no column and sort()
            // falls back to row labels or the original order.
            primaryFlags[i] = i == primary;
            // notext overrides the text flag only for the primary column.
            textFlags[i] = (i == primary ? !notext : !table.isNoTextColumn(i));
        }

        sort(null, false);
    }
}
