/*
 * Turns the item order held by the inherited sorter into a flat list of display rows kept in
 * parallel arrays indexed by row position: a header row (flags -1, levels 1) can precede each run
 * of items sharing a group name, and every other row (levels 0) stores its item number in flags.
 * The three constructors fill the arrays from the full order, while rebuild refills them from a
 * filtered subset and adds headers only for groups whose name is a key of the helper's lookup
 * table. alternatingSide reads levels at and before the row being written, so rows are filled
 * front to back. getValue, isSelectable and indexOf then answer per-row questions from these
 * arrays.
 */
package app.list.sort;

import app.model.element.ContentModel;
import app.layout.style.Orientation;
import app.list.filter.SearchHelper;
import app.screen.table.TableScreen;
import image.header.StringUtils2;

import java.util.Hashtable;

public class KeyTable extends ColumnSorter {
    /**
     * Slots added past the item count in every array, taken from the helper; inserted header rows
     * use up these slots.
     */
    public int extraCount;

    /**
     * 1 marks a header row and 0 an item row; alternatingSide searches this array backwards.
     */
    public int[] levels;

    /**
     * Item number for an item row, -1 for a header row.
     */
    public int[] flags;

    public Orientation[] children;

    /**
     * Per-row value stored by alternatingSide only when showAll is set, otherwise left 0; getValue
     * falls back to it.
     */
    public int[] values;

    public byte[] types;

    public int[] indexes;


    /**
     * Group name of a header row, or for an item row the name of the latest header above it (null
     * before any header).
     */
    public String[] names;



    public int getSize() {
        // The size reported is the helper's row count plus the extra slots, not the arrays'
        // length.
        return this.helper.rowCount + extraCount;
    }


    public int getValue(int index) {
        // A value the table supplies for the row's item takes precedence over the stored
        // alternating value.
        if (table.hasItemValue(flags[index])) {
            return table.getItemValue(flags[index]);
        }
        return values[index];
    }

    public KeyTable(ContentModel table) {
        super(table, new SearchHelper(table));

        extraCount = helper.size2();

        flags = new int[order.length + extraCount];
        levels = new int[order.length + extraCount];
        values = new int[order.length + extraCount];
        names = new String[order.length + extraCount];
        indexes = new int[order.length + extraCount];
        types = new byte[order.length + extraCount];
        children = new Orientation[order.length + extraCount];


        // Both casts require the model to be a TableScreen and throw ClassCastException otherwise;
        // showHidden decides whether header rows are inserted, showAll whether alternating values
        // are stored.
        this.showHidden = ((TableScreen) table).hasSortColumn;
        this.showAll = ((TableScreen) table).settings.synevelTableZebraStriping;

        String last = null;
        // i is the row being written and j the position in order, and i runs one ahead of j for
        // each header inserted. Example: items 4 and 7 in group A then 9 in group B, with
        // showHidden set, give rows header A, 4, 7, header B, 9.
        for (int i = 0, j = 0; j < order.length; i++, j++) {
            String c1 = this.table.getGroupName(order[j]);

            // A header is emitted only for a non-null group name that differs from the last
            // header's name, so consecutive items of one group share one header.
            if (showHidden && !StringUtils2.equalsSafe(last, c1) && c1 != null) {
                last = c1;

                flags[i] = -1;
                levels[i] = 1;
                names[i] = c1;
                children[i] = this.table.getGroupOrientation(order[j]);
                types[i] = this.table.getGroupType(order[j]);
                indexes[i] = this.table.getGroupIndex(order[j]);

                // The extra increment moves the item into the slot after its header.
                i++;
            }

            // A null group resets last, so the item carries no name and a later group with the
            // earlier name gets a fresh header.
            if (c1 == null) {
                last = c1;
            }

            names[i] = last;
            children[i] = null;
            types[i] = 0;
            indexes[i] = -1;

            flags[i] = order[j];
            levels[i] = 0;

            if (showAll) {
                // Called after levels[i] is set to 0, so the backward search starts from this item
                // row and only reads rows already written.
                values[i] = alternatingSide(i);
            }

        }

    }

    public KeyTable(ContentModel table, byte sortMode, boolean inverse) {
        // Rows are built exactly as in the one-argument constructor; only the superclass also
        // receives the sort mode and direction.
        super(table, new SearchHelper(table), sortMode, inverse);

        extraCount = helper.size2();

        flags = new int[order.length + extraCount];
        levels = new int[order.length + extraCount];
        values = new int[order.length + extraCount];
        names = new String[order.length + extraCount];
        indexes = new int[order.length + extraCount];
        types = new byte[order.length + extraCount];
        children = new Orientation[order.length + extraCount];


        this.showHidden = ((TableScreen) table).hasSortColumn;
        this.showAll = ((TableScreen) table).settings.synevelTableZebraStriping;

        String last = null;
        for (int i = 0, j = 0; j < order.length; i++, j++) {
            String c1 = this.table.getGroupName(order[j]);

            if (showHidden && !StringUtils2.equalsSafe(last, c1) && c1 != null) {
                last = c1;

                flags[i] = -1;
                levels[i] = 1;
                names[i] = c1;
                children[i] = this.table.getGroupOrientation(order[j]);
                types[i] = this.table.getGroupType(order[j]);
                indexes[i] = this.table.getGroupIndex(order[j]);

                i++;
            }

            if (c1 == null) {
                last = c1;
            }

            names[i] = last;
            children[i] = null;
            types[i] = 0;
            indexes[i] = -1;

            flags[i] = order[j];
            levels[i] = 0;

            if (showAll) {
                values[i] = alternatingSide(i);
            }

        }

    }

    // Alternates between two values, counting rows from the nearest group header above
    public final int alternatingSide(int j) {
        // Walks back from j, j included, to the nearest header row; lastFound ends at -1 when
        // there is none.
        int lastFound = j;
        for (; lastFound >= 0; lastFound--) {
            if (levels[lastFound] == 1)
                break;
        }
        if (lastFound < 0)
            lastFound = -1;

        int counts = j;

        // Counting restarts after the header only when that header sits at an even position;
        // otherwise the absolute position is used. Example: header at 2 and row 5 give counts 2
        // and the first value; header at 3 and row 5 give counts 5 and the second value.
        if (j > 0 && lastFound >= 0 && lastFound % 2 == 0) {
            counts = j - lastFound - 1;
        }

        // Even counts map to the layout's first value, odd counts to its second.
        return (counts % 2 == 0 ? table.getLayoutMetrics().getFirstValue() : table.getLayoutMetrics().getSecondValue());
    }

    public int indexOf(int i) {
        // Returns the first row whose flags equal i; since header rows hold -1, indexOf(-1) gives
        // the first header's position.
        for (int j = 0; j < flags.length; j++) {
            if (flags[j] == i) {
                return j;
            }
        }
        return -1;
    }

    public final boolean showHidden;
    public final boolean showAll;

    public boolean isSelectable(int k) {
        // Header rows are never selectable; an item row is selectable when showAll is set or the
        // table has a value for its item.
        return flags[k] != -1 && (showAll || table.hasItemValue(flags[k]));
    }

    public KeyTable(KeyTable oldTable, ContentModel table, String[][] stats) {
        // The previous table goes to the superclass; rows are then built as in the other
        // constructors.
        super(oldTable, new SearchHelper(table));
        // stats are not used

        extraCount = helper.size2();

        flags = new int[order.length + extraCount];
        levels = new int[order.length + extraCount];
        values = new int[order.length + extraCount];
        names = new String[order.length + extraCount];
        indexes = new int[order.length + extraCount];
        types = new byte[order.length + extraCount];
        children = new Orientation[order.length + extraCount];

        this.showHidden = ((TableScreen) table).hasSortColumn;
        this.showAll = ((TableScreen) table).settings.synevelTableZebraStriping;

        String last = null;
        for (int i = 0, j = 0; j < order.length; i++, j++) {
            String c1 = this.table.getGroupName(order[j]);

            if (showHidden && !StringUtils2.equalsSafe(last, c1) && c1 != null) {
                last = c1;

                flags[i] = -1;
                levels[i] = 1;
                names[i] = c1;
                children[i] = this.table.getGroupOrientation(order[j]);
                types[i] = this.table.getGroupType(order[j]);
                indexes[i] = this.table.getGroupIndex(order[j]);

                i++;
            }

            if (c1 == null) {
                last = c1;
            }

            names[i] = last;
            children[i] = null;
            types[i] = 0;
            indexes[i] = -1;

            flags[i] = order[j];
            levels[i] = 0;

            if (showAll) {
                values[i] = alternatingSide(i);
            }

        }

    }


    public final void rebuild(int[] filtered) {
        // extraCount is refreshed before the arrays are resized, and every array is replaced, so
        // rows left unwritten keep default values.
        extraCount = helper.size2();

        flags = new int[filtered.length + extraCount];
        levels = new int[filtered.length + extraCount];
        values = new int[filtered.length + extraCount];
        names = new String[filtered.length + extraCount];
        indexes = new int[order.length + extraCount];
        types = new byte[order.length + extraCount];
        children = new Orientation[order.length + extraCount];


        // Header eligibility comes from baseKeys when matchMode is 1 and from keys otherwise,
        // looked up by group name.
        Hashtable hashtable = ((helper.matchMode == 1) ? helper.baseKeys : helper.keys);


        String last = null;
        // Unlike the constructors, i advances only when a row is written, and showHidden is not
        // consulted, so headers depend on the lookup table alone.
        for (int i = 0, j = 0; j < order.length; j++) {
            String c1 = table.getGroupName(order[j]);

            // A header is added for a changed, non-null group name found in the lookup table even
            // if none of that group's items survive the filter.
            if (!StringUtils2.equalsSafe(last, c1) && c1 != null && hashtable.containsKey(c1)) {
                last = c1;

                flags[i] = -1;
                levels[i] = 1;
                names[i] = c1;
                children[i] = table.getGroupOrientation(order[j]);
                types[i] = table.getGroupType(order[j]);
                indexes[i] = table.getGroupIndex(order[j]);

                i++;
            }

            // Each filtered entry equal to order[j] adds an item row, so rows follow the sort
            // order rather than the order of filtered, and a repeated entry yields a repeated row.
            for (int input = 0; input < filtered.length; input++) {
                if (filtered[input] == order[j]) {

                    // last is not reset for null groups here, so such items keep the previous
                    // header's name.
                    names[i] = last;
                    children[i] = null;
                    types[i] = 0;
                    indexes[i] = -1;

                    flags[i] = filtered[input];
                    levels[i] = 0;

                    if (showAll) {
                        values[i] = alternatingSide(i);
                    }

                    i++;
                }
            }

        }
    }
}
