package app.ui.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.element.ShapeGroup;

/**
 * Tile row type 102: the item's picture with its text under it.
 */
public class ImageTextRowView extends ItemRowView {
    public ImageView picture;
    public TextView label;

    public ImageTextRowView(ShapeGroup model, int index, int width, View.OnClickListener listener) {
        super(model, index, width, listener);
    }

    @Override
    public void build(Context context) {
        picture = newImage(context);
        label = newText(context, 14);
        addView(picture);
        addView(label);
    }

    @Override
    public void show(String text, Bitmap image) {
        picture.setImageBitmap(image);
        picture.setVisibility(image == null ? GONE : VISIBLE);
        picture.setLayoutParams(new LinearLayout.LayoutParams(width, width * 2 / 3));
        label.setText(text);
    }
}
