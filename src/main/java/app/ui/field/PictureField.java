package app.ui.field;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.style.Orientation;
import app.synevel.screen.Callback;
import app.ui.form.group.ItemClickListener;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import image.header.StringUtils2;

/**
 * A form picture with its label: the label stands left of, right of, above or below the picture
 * (placement 0, 1, 2, 3). While enabled, a tap reports the label to valueChangeListener. The help
 * text shows under it when help is on.
 */
public class PictureField extends LinearLayout implements View.OnClickListener {

    public final ImageView imageView;
    public final TextView labelView;
    public final TextView helpView;
    public final LinearLayout body;
    public final Callback actionListener;
    public ItemClickListener valueChangeListener;
    public byte pictureType;
    /** Width and height the picture is shown at, in pixels; none or 0 for its own size. */
    public int[] pictureValues;
    public int pictureIndex;
    public boolean enabled;
    public String labelText;

    public PictureField(Context context, Bitmap image, byte pictureType, int[] pictureValues, Orientation direction,
                        byte imageOrientation, String labelText, Callback actionListener, boolean enabled, int pictureIndex,
                        String helpText, boolean requiredCheck) {
        super(context);
        this.actionListener = actionListener;
        setOrientation(VERTICAL);
        body = new LinearLayout(context);
        body.setGravity(Gravity.CENTER_VERTICAL);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        labelView = new TextView(context);
        labelView.setPadding(WidgetDimens.paddingMedium, WidgetDimens.paddingSmall, WidgetDimens.paddingMedium, WidgetDimens.paddingSmall);
        helpView = new TextView(context);
        addView(body);
        addView(helpView);
        setOnClickListener(this);
        update(image, pictureType, pictureValues, direction, imageOrientation, labelText, enabled, pictureIndex, helpText, requiredCheck);
    }

    public void setValueChangeListener(ItemClickListener listener) {
        valueChangeListener = listener;
    }

    public void update(Bitmap image, byte pictureType, int[] pictureValues, Orientation direction, byte imageOrientation,
                       String labelText, boolean enabled, int pictureIndex, String helpText, boolean requiredCheck) {
        this.pictureType = pictureType;
        this.pictureValues = pictureValues;
        this.pictureIndex = pictureIndex;
        this.enabled = enabled;
        this.labelText = labelText;
        imageView.setImageBitmap(image);
        int width = pictureValues != null && pictureValues.length > 0 && pictureValues[0] > 0 ? pictureValues[0] : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = pictureValues != null && pictureValues.length > 1 && pictureValues[1] > 0 ? pictureValues[1] : ViewGroup.LayoutParams.WRAP_CONTENT;
        labelView.setText(labelText);
        if (direction != null) {
            ViewStyles.styleTextColor(labelView, direction, labelView.getCurrentTextColor());
        }
        labelView.setVisibility(StringUtils2.isBlank(labelText) ? GONE : VISIBLE);
        body.removeAllViews();
        // 2 and 3 stack label and picture, 1 puts the label right of the picture.
        body.setOrientation(imageOrientation == 2 || imageOrientation == 3 ? VERTICAL : HORIZONTAL);
        boolean labelFirst = imageOrientation == 0 || imageOrientation == 2;
        if (labelFirst) {
            body.addView(labelView);
        }
        body.addView(imageView, new LinearLayout.LayoutParams(width, height));
        if (!labelFirst) {
            body.addView(labelView);
        }
        helpView.setText(helpText);
        helpView.setVisibility(requiredCheck && !StringUtils2.isBlank(helpText) ? VISIBLE : GONE);
        setClickable(enabled);
        setFocusable(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public void onClick(View view) {
        if (enabled && valueChangeListener != null) {
            valueChangeListener.onItemClicked(this, labelText);
        }
    }
}
