package app.screen.table;

/**
 * A checked exception carrying a position; getLocation formats it as line then column, such as
 * 4:17.
 */
public class PositionException extends Exception {
    public final int column;
    public final int line;

    public PositionException(int i, int i2) {
        this.line = i;
        this.column = i2;
    }

    public String getLocation() {
        return this.line + ":" + this.column;
    }
}
