package app.controller.event.input;

/**
 * A table screen is sorted by a column (event 236).
 */
public class TableSortEventData {

    public final int screenIndex;
    public final int sortColumn;

    public TableSortEventData(int screenIndex, int sortColumn) {
        this.screenIndex = screenIndex;
        this.sortColumn = sortColumn;
    }

    @Override
    public String toString() {
        return "TableSortEventData [screenIndex=" + screenIndex + ", sortColumn=" + sortColumn + "]";
    }
}
