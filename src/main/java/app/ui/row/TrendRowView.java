package app.ui.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import app.model.element.ShapeGroup;
import app.ui.gauge.LayoutListener;
import app.ui.gauge.ProgressBarTile;

/**
 * Tile row type 105: the item's value with its unit on a bar between the item's minimum and maximum,
 * with the maximum's value, laid out by the tile's LayoutListener once the bar has its width.
 */
public class TrendRowView extends ItemRowView {
    public ProgressBarTile bar;

    public TrendRowView(ShapeGroup model, int index, int width, View.OnClickListener listener) {
        super(model, index, width, listener);
    }

    @Override
    public void build(Context context) {
        bar = new ProgressBarTile(context);
        addView(bar);
    }

    @Override
    public void show(String text, Bitmap image) {
        bar.currValueText = text;
        bar.currValue = model.parseFloatValue(index);
        bar.unit = model.getHeading(index);
        bar.minValue = model.getMinValue(index);
        bar.maxValue = model.getMaxValue(index);
        bar.maxValueText = model.formatMaxValue(index);
        bar.showDecimals = true;
        bar.setLayoutParams(new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
        bar.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(bar));
        bar.requestLayout();
    }
}
