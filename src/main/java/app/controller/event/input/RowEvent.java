package app.controller.event.input;

/**
 * A row of a table screen was deleted.
 */
public class RowEvent {

    public final int screenIndex;
    public final int row;

    public RowEvent(int screenIndex, int row) {
        this.screenIndex = screenIndex;
        this.row = row;
    }

    @Override
    public String toString() {
        return "RowEvent [screenIndex=" + screenIndex + ", row=" + row + "]";
    }
}
