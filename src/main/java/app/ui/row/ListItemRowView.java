package app.ui.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.element.ShapeGroup;

/**
 * Tile row type 106: a plain list line with the item's text, across the tile.
 */
public class ListItemRowView extends ItemRowView {
    public TextView label;

    public ListItemRowView(ShapeGroup model, int index, int width, View.OnClickListener listener) {
        super(model, index, width, listener);
    }

    @Override
    public void build(Context context) {
        label = newText(context, 16);
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        addView(label, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show(String text, Bitmap image) {
        label.setText(text);
    }
}
