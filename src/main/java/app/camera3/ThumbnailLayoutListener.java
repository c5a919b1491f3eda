/*
 * Fills an image view with a splash bitmap cropped to a layout's measured size once that layout
 * has been laid out. The listener removes itself on the first call, so it runs only once.
 */
package app.camera3;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;

public class ThumbnailLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

    public final SplashActivity activity;

    public final AdjustableImageView imageView;

    public final LinearLayout layout;

    public ThumbnailLayoutListener(SplashActivity ytcActivity, LinearLayout linearLayout, AdjustableImageView adjustableImageView){
        this.activity = ytcActivity;
        this.layout = linearLayout;
        this.imageView = adjustableImageView;
    }

    @Override
    public void onGlobalLayout() {
        // Removed before any work, so later layout passes do not run it again.
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        Bitmap image = activity.imageController.loadSplashBitmap();
        int width = layout.getWidth();
        int height = layout.getHeight();
        // extractThumbnail scales and center-crops to width x height; OPTIONS_RECYCLE_INPUT
        // recycles the source bitmap unless it is returned as is.
        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(image, width, height,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        imageView.setImageBitmap(ThumbImage);
    }
}
