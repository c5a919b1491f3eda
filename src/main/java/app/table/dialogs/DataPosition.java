/*
 * Pairs a model row index with a list position; TableAdapter stores one as each data row's view
 * tag.
 */
package app.table.dialogs;

public class DataPosition {
    
    public final int dataIndex;
    public final int position;

    public DataPosition(final int dataIdx, final int position) {
        super();
        this.dataIndex = dataIdx;
        this.position = position;
    }

    @Override
    public String toString(){
        return new StringBuilder("DataIdx:").append(dataIndex).append(" Position:").append(position).toString();
    }
}
