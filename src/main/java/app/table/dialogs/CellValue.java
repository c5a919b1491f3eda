/*
 * Immutable record of a row index, an integer cell type and the cell text, all fixed at
 * construction.
 */
package app.table.dialogs;

public class CellValue {
    
    public final int rowIndex;

    public final int cellType;

    public final String cellText;

    public CellValue(final int rowIndex, final int cellType, final String cellText) {
        super();
        this.rowIndex = rowIndex;
        this.cellType = cellType;
        this.cellText = cellText;
    }
}
