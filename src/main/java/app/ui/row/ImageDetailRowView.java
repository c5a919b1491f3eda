package app.ui.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.element.ShapeGroup;

/**
 * Tile row type 103: a small picture beside the item's text.
 */
public class ImageDetailRowView extends ItemRowView {
    public ImageView picture;
    public TextView label;

    public ImageDetailRowView(ShapeGroup model, int index, int width, View.OnClickListener listener) {
        super(model, index, width, listener);
    }

    @Override
    public void build(Context context) {
        setOrientation(HORIZONTAL);
        picture = newImage(context);
        label = newText(context, 14);
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        addView(picture);
        addView(label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    @Override
    public void show(String text, Bitmap image) {
        picture.setImageBitmap(image);
        picture.setVisibility(image == null ? GONE : VISIBLE);
        picture.setLayoutParams(new LinearLayout.LayoutParams(width / 3, width / 3));
        label.setText(text);
    }
}
