package app.screen.table;

import app.table.dialogs.CellCoordinate;

/**
 * Row and column of a table cell, as table models hand out the cell to focus.
 */
public class CellPosition extends CellCoordinate {

    public CellPosition(int row, int column) {
        super(row, column);
    }
}
