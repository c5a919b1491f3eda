package app.ui.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import app.model.element.ShapeGroup;
import app.ui.gauge.StarGauge;

/**
 * Tile row type 106: the item's value, a rating of 5, inside a star.
 */
public class ListItemRowView extends ItemRowView {
    public StarGauge star;

    public ListItemRowView(ShapeGroup model, int index, int width, View.OnClickListener listener) {
        super(model, index, width, listener);
    }

    @Override
    public void build(Context context) {
        star = new StarGauge(context);
        addView(star);
    }

    @Override
    public void show(String text, Bitmap image) {
        star.text = text;
        star.style = model.getLayout(index);
        star.textColor = star.color = model.getFillColor(index);
        star.setLayoutParams(new LinearLayout.LayoutParams(width, width / 2));
        star.invalidate();
    }
}
