/*
 * Shows one table column header, made of a text label and a sort icon, and reports clicks on it as
 * sort requests. onFinishInflate looks up both child views and sends clicks from the header, label
 * and icon to onClick, so it has to run before configure styles the label. configure applies the
 * colors, height, padding, line mode and sort state. updateSortIcon then picks the icon from the
 * enabled, sorted and ascending flags and the icon provider. A click on an enabled header notifies
 * every registered listener with the column index and the current direction.
 */
package com.zenlaro.client.android.ui.table;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.resources.ImageSpec;
import app.table.dialogs.HeaderEllipsizeListener;
import app.table.dialogs.TableRowListener;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;

import com.zenlaro.client.android.muve.street.app.R;

import java.util.ArrayList;
import java.util.List;

public class TableColumnHeader extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    public ImageView sortIcon;
    public TextView label;
    public Settings2 iconProvider;
    public boolean sorted;
    public boolean enabled = true;
    public boolean ascending = true;
    public int columnIndex;
    public boolean multiLine;
    public final List<TableRowListener> listeners = new ArrayList<>();

    public TableColumnHeader(Context context, AttributeSet set) {
        super(context, set);
    }

    public void configure(Metrics metrics, Settings2 iconProvider, Orientation orientation, byte alignment,
                          boolean enabled, boolean sorted, boolean ascending, String text, int columnIndex, int height, boolean multiline) {
        setBackgroundColor(metrics.getMode());
        setMinimumHeight(height);
        this.iconProvider = iconProvider;
        ViewStyles.styleText(label, orientation, alignment, orientation.color);
        label.setGravity(label.getGravity() | Gravity.CENTER_VERTICAL);
        label.setText(text);
        label.setMinimumHeight(height);
        this.columnIndex = columnIndex;
        this.enabled = enabled;

        final Context ctx = getContext();
        final Resources res = ctx.getResources();
        final float dpi = res.getDisplayMetrics().density;
        // When sorting is enabled, the start padding leaves room for the sort icon: marginSmall
        // plus the TIER2 image size scaled by density, e.g. 8 + 24 = 32 px with those values; a
        // disabled header keeps only marginSmall.
        final int hPadStart = this.enabled ? WidgetDimens.marginSmall + ImageSpec.TIER2.scaled(dpi) : WidgetDimens.marginSmall;
        // End padding matches the start padding only for an enabled header with alignment 2; every
        // other case uses marginLarge.
        final int hPadEnd = (this.enabled && alignment == 2) ? hPadStart : WidgetDimens.marginLarge;

        label.setPadding(hPadStart, label.getPaddingTop(), hPadEnd, label.getPaddingBottom());

        // ascending is stored before setSorted because setSorted redraws the icon from both flags.
        this.ascending = ascending;
        setSorted(sorted);
        this.multiLine = multiline;
        // Only the single-line case changes line settings; a multiline header keeps whatever line
        // count and ellipsizing the label already has.
        if (!multiline)  {
            label.setLines(1);
            label.setEllipsize(TextUtils.TruncateAt.END);
        }
    }

    /**
     * A disabled header shows no icon; otherwise the bitmap comes from iconProvider, so configure
     * must have set it before this runs with enabled true.
     */
    public final void updateSortIcon() {
        if (!enabled){
            sortIcon.setImageBitmap(null);
        }else {
            if (sorted){
                if (ascending){
                    sortIcon.setImageBitmap(iconProvider.getAscendingIcon());
                }else {
                    sortIcon.setImageBitmap(iconProvider.getDescendingIcon());
                }
            }else {
                sortIcon.setImageBitmap(iconProvider.getUnsortedIcon());
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (enabled){
            requestFocus();
            // The flag is set directly rather than through setSorted, so the icon is not redrawn
            // here, and ascending is passed on unchanged; the visible state changes only when
            // setSorted or setSortOrder is called later.
            sorted = true;
            for (TableRowListener listener : listeners){
                listener.onRowToggled(columnIndex, ascending);
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        sortIcon = findViewById(R.id.TableSortIcon);
        label = findViewById(R.id.TableColumnHeaderLabel);
        label.setPadding(WidgetDimens.marginSmall, label.getPaddingTop(), WidgetDimens.marginLarge, WidgetDimens.paddingSmall);
        label.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderEllipsizeListener(this));
        sortIcon.setOnClickListener(this);
        label.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Unlike setSorted, this only swaps the icon bitmap and does not call invalidate.
     */
    public void setSortOrder(boolean ascending){
        this.ascending = ascending;
        updateSortIcon();
    }

    public void setSorted(boolean sorted){
        this.sorted = sorted;
        updateSortIcon();
        invalidate();
    }
}
