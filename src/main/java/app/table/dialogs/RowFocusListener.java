/*
 * Focus listener on each row's dummy focus view: gaining focus reports the row index to the table
 * view and hides the keyboard when the row has nothing editable; losing focus does nothing.
 */
package app.table.dialogs;

import android.view.View;

import com.zenlaro.client.android.muve.street.app.R;

import app.ui.input.KeyboardUtils;

public class RowFocusListener implements View.OnFocusChangeListener {
    
    public final TableAdapter adapter;
    
    public RowFocusListener(final TableAdapter tableAdapter) {
        this.adapter = tableAdapter;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        final boolean isInTouchMode = v.isInTouchMode();
        final boolean isInEditMode = v.isInEditMode();
        if (hasFocus) {
            // Both tags are unboxed without checks, so they must be set; TableAdapter sets them on
            // every dummy view.
            final Integer ij = (Integer)v.getTag(R.id.tag_table_row_idx);
            final int i = ij;
            adapter.clickHandler.onRowFocused(i);
            if((Boolean)v.getTag(R.id.tag_table_row_no_focusable_items)){
               KeyboardUtils.hideKeyboard(v);
            } 
        } 
    }
}
