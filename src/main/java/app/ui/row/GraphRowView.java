package app.ui.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import app.model.element.ShapeGroup;
import app.ui.gauge.CircularGauge;
import app.ui.widget.WidgetDimens;

/**
 * Tile row type 104: the item's value, a percentage of the gauge's 100, as an arc with its unit ("%").
 */
public class GraphRowView extends ItemRowView {
    public CircularGauge gauge;

    public GraphRowView(ShapeGroup model, int index, int width, View.OnClickListener listener) {
        super(model, index, width, listener);
    }

    @Override
    public void build(Context context) {
        gauge = new CircularGauge(context);
        gauge.strokeWidth = WidgetDimens.paddingSmall;
        gauge.trackColor = Color.LTGRAY;
        addView(gauge);
    }

    @Override
    public void show(String text, Bitmap image) {
        gauge.valueText = text;
        gauge.unitText = model.getHeading(index);
        gauge.value = model.parseFloatValue(index);
        gauge.textStyle = model.getLayout(index);
        gauge.textColor = gauge.progressColor = model.getFillColor(index);
        gauge.setLayoutParams(new LinearLayout.LayoutParams(width, width / 2));
        gauge.invalidate();
    }
}
