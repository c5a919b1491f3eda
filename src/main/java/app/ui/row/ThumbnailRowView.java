package app.ui.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.model.element.ShapeGroup;

/**
 * Tile row type 101: the item's picture filling the tile, square.
 */
public class ThumbnailRowView extends ItemRowView {
    public ImageView picture;

    public ThumbnailRowView(ShapeGroup model, int index, int width, View.OnClickListener listener) {
        super(model, index, width, listener);
    }

    @Override
    public void build(Context context) {
        picture = newImage(context);
        addView(picture);
    }

    @Override
    public void show(String text, Bitmap image) {
        picture.setImageBitmap(image);
        picture.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        setContentDescription(text);
    }
}
