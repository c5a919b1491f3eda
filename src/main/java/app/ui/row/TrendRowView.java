package app.ui.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.element.ShapeGroup;

/**
 * Tile row type 105: the item's value in large type, with its picture (the trend sign) when it has one.
 */
public class TrendRowView extends ItemRowView {
    public TextView value;
    public ImageView sign;

    public TrendRowView(ShapeGroup model, int index, int width, View.OnClickListener listener) {
        super(model, index, width, listener);
    }

    @Override
    public void build(Context context) {
        setOrientation(HORIZONTAL);
        value = newText(context, 24);
        sign = newImage(context);
        sign.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(value);
        addView(sign);
    }

    @Override
    public void show(String text, Bitmap image) {
        value.setText(text);
        sign.setImageBitmap(image);
        sign.setVisibility(image == null ? GONE : VISIBLE);
        sign.setLayoutParams(new LinearLayout.LayoutParams(width / 4, width / 4));
    }
}
