/*
 * Callbacks for table activity: column changes, cell edits and clicks, row selection and deletion,
 * chosen options, the detail button's enabled state, and field info and long presses.
 */
package app.table.dialogs;

import android.view.View;

public interface TableEventListener {
	
	void onColumnChanged(int column);
	
	void onCellEdited(int column, int rowIdx, String value);
	
	void onRowSelected(int rowIdx);

    void onRowDeleted(int rowIndex);
    
	void onCellClicked(int rowIdx, int column);

    void onOptionsSelected(String[] options);

    void setDetailButtonEnabled(boolean enabled);

    void onFieldInfo(View view, String info);
    void onFieldLongPress(View view, String info);
}
