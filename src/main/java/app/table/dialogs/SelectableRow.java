/*
 * Table row whose background shows its selection: selectedColor when selected, otherwise tintColor
 * if tinting is on, else transparent. The row itself never takes focus, so focus requests pass to
 * its children, and its own click handler does nothing, only making the row clickable unless that
 * is disabled.
 */
package app.table.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TableRow;

import app.ui.widget.TextSizes;

public class SelectableRow extends TableRow implements View.OnClickListener {
    
    public boolean selected = false;

    /**
     * Public and mutable so TableAdapter can reset the tint on each bind; a change shows only
     * after the next applySelection call.
     */
    public boolean tintEnabled;

    public final int selectedColor;
    
    public int tintColor;

    public SelectableRow(final Context context, final boolean selected, final int color, final boolean tintEnabled, final int tintColor, final boolean disableClickListener) {
        super(context);
        this.tintEnabled = tintEnabled;
        this.selectedColor = color;
        this.tintColor = tintColor;
        // Runs after the color fields are set, because it reads them.
        applySelection(selected);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setMinimumHeight(TextSizes.mediumTextHeight);
        if (!disableClickListener) setOnClickListener(this);
    }

    public void applySelection(final boolean selected){
        if(selected){
            this.selected = true;
            setBackgroundColor(selectedColor);
            invalidate();
        } else {
            this.selected = false;
            setBackgroundColor(tintEnabled? tintColor:Color.TRANSPARENT);
            invalidate();
        }
    }
    
    /**
     * Reports the row's own selection state.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onClick(View v) {
    }
}
