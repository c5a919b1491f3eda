package app.table.dialogs;

import android.view.View;

/**
 * Per-view actions raised from table cells: row focus, field info and long press, cell detail and
 * focus state changes.
 */
public interface TableActionListener {

	void onRowFocused(int rowIndex);

    void onFieldInfo(View anchor, String text);
    void onFieldLongPress(View anchor, final String text);

    void onCellDetail(View anchor);

    void onFocusStateChanged(View v, boolean focusState);

    /** The list remembers its first visible row; views without a list ignore it. */
    default void rememberFirstVisible(int childIdx) {
    }
}
