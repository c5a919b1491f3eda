package app.ui.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.style.Orientation;
import image.header.StringUtils2;

/**
 * A picture of a form with its caption under it and, when help is on, the help text. The
 * picture is shown at the given width and height (values 0 and 1) or its own size.
 */
public class PictureView extends LinearLayout {

    public final ImageView imageView;
    public final TextView captionView;
    public final TextView helpView;
    public Object config;

    public PictureView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        captionView = new TextView(context);
        helpView = new TextView(context);
        addView(imageView);
        addView(captionView);
        addView(helpView);
    }

    /**
     * @param config the form's picture settings, kept for the view's owner
     */
    public void update(Bitmap image, Object config, int[] values, String label, Orientation direction, boolean enabled,
                       String helpText, boolean requiredCheck) {
        this.config = config;
        imageView.setImageBitmap(image);
        int width = values != null && values.length > 0 && values[0] > 0 ? values[0] : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = values != null && values.length > 1 && values[1] > 0 ? values[1] : ViewGroup.LayoutParams.WRAP_CONTENT;
        imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        captionView.setText(label);
        if (direction != null && direction.color != -1) {
            captionView.setTextColor(direction.color);
        }
        captionView.setVisibility(StringUtils2.isBlank(label) ? GONE : VISIBLE);
        helpView.setText(helpText);
        helpView.setVisibility(requiredCheck && !StringUtils2.isBlank(helpText) ? VISIBLE : GONE);
        setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
