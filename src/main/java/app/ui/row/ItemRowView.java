package app.ui.row;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.model.element.ShapeGroup;
import app.ui.widget.WidgetDimens;
import com.zenlaro.client.android.muve.street.app.R;

/**
 * One tile of a tile screen, for item `index` of the model, one column wide. A tap reaches the
 * listener with the item index in the view's tag_view_index tag. Bitmaps the tile decodes are kept
 * in `bitmaps`, for the screen to recycle.
 */
public abstract class ItemRowView extends LinearLayout {

    public final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    public final View.OnClickListener listener;
    public ShapeGroup model;
    public int index;
    public int width;
    /** The tile's title: the model's caption (a text tile's text). */
    public TextView title;

    public ItemRowView(ShapeGroup model, int index, int width, View.OnClickListener listener) {
        super(((View) listener).getContext());
        this.listener = listener;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(WidgetDimens.paddingSmall, WidgetDimens.paddingSmall, WidgetDimens.paddingSmall, WidgetDimens.paddingSmall);
        setOnClickListener(listener);
        addView(title = newText(getContext(), 12));
        build(getContext());
        bind(model, index, width);
    }

    /** Adds the tile's child views. */
    public abstract void build(Context context);

    /** Shows item `index` of the model in the tile. */
    public void bind(ShapeGroup model, int index, int width) {
        this.model = model;
        this.index = index;
        this.width = width;
        setTag(R.id.tag_view_index, index);
        setMinimumWidth(width);
        title.setText(model.getCaption(index));
        show(text(), image());
    }

    public abstract void show(String text, Bitmap image);

    public String text() {
        Object value = model.getItemValue(index);
        return value == null ? "" : value.toString();
    }

    /** The item's image, decoded when it comes as bytes; null when it has none. */
    public Bitmap image() {
        Object image = model.getImage(index);
        if (image instanceof Bitmap) {
            return (Bitmap) image;
        }
        if (image instanceof byte[] && ((byte[]) image).length > 0) {
            byte[] bytes = (byte[]) image;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                bitmaps.add(bitmap);
            }
            return bitmap;
        }
        return null;
    }

    public final TextView newText(Context context, int sizeSp) {
        TextView text = new TextView(context);
        text.setTextSize(sizeSp);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    public final ImageView newImage(Context context) {
        ImageView image = new ImageView(context);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
    }
}
