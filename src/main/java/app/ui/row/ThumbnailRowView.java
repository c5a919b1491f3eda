package app.ui.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import app.model.element.ShapeGroup;
import app.ui.gauge.TextTile;

/**
 * Tile row type 101: the item's value with its unit (the model's heading, the label), drawn by a TextTile.
 */
public class ThumbnailRowView extends ItemRowView {
    public TextTile tile;

    public ThumbnailRowView(ShapeGroup model, int index, int width, View.OnClickListener listener) {
        super(model, index, width, listener);
    }

    @Override
    public void build(Context context) {
        tile = new TextTile(context);
        addView(tile);
    }

    @Override
    public void show(String text, Bitmap image) {
        tile.text = text;
        tile.unit = model.getHeading(index);
        tile.style = model.getLayout(index);
        tile.textColor = model.getFillColor(index);
        tile.textMode = 2;
        tile.setLayoutParams(new LinearLayout.LayoutParams(width, width / 2));
        tile.invalidate();
    }
}
