/*
 * Row and column pair used as a value key: equals compares both ints, and hashCode folds them as
 * 31 * row + column, so (2, 3) hashes to 65.
 */
package app.table.dialogs;

public class CellCoordinate {

    public int row;
    public int column;

    public CellCoordinate(int rowIdx,int column) {
        this.row = rowIdx;
        this.column = column;
    }

    @Override
    public boolean equals(Object obj) {
        boolean n = false;
        if(obj != null && obj instanceof CellCoordinate){
            CellCoordinate op = (CellCoordinate) obj;
            n = op.row == row && op.column == column;
        }
        return n;
    }

    @Override
    public int hashCode() {
        return 31 * row + column;
    }

    @Override
    public String toString(){
        // Prints as "[row, column]", for example "[2, 3]".
        final StringBuilder sb = new StringBuilder("[").append(row).append(", ");
        return sb.append(column).append("]").toString();
    }


}
