package app.ui.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.element.ShapeGroup;

/**
 * Tile row type 104: the item's chart picture, as wide as the tile, with its text as caption.
 */
public class GraphRowView extends ItemRowView {
    public ImageView chart;
    public TextView caption;

    public GraphRowView(ShapeGroup model, int index, int width, View.OnClickListener listener) {
        super(model, index, width, listener);
    }

    @Override
    public void build(Context context) {
        caption = newText(context, 12);
        chart = newImage(context);
        chart.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(caption);
        addView(chart);
    }

    @Override
    public void show(String text, Bitmap image) {
        caption.setText(text);
        chart.setImageBitmap(image);
        chart.setLayoutParams(new LinearLayout.LayoutParams(width, width / 2));
    }
}
