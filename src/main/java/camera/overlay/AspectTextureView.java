package camera.overlay;

import android.content.Context;
import android.view.TextureView;

/**
 * Sizes itself to a width:height ratio set by setAspectRatio. Until a non-zero ratio is set, it
 * takes whatever size the parent offers.
 */
public class AspectTextureView extends TextureView {

    public int ratioWidth = 0;
    public int ratioHeight = 0;
    public int maxHeight = 0;
    public boolean fourByThree;
    public int measuredWidth;
    public int measuredHeight;

    public AspectTextureView(Context context) {
        super(context, null, 0);

        int heightPixels = this.getResources().getDisplayMetrics().heightPixels;
        this.measuredWidth = 0;
        this.measuredHeight = 0;
    }

    /*
    * Sets the aspect ratio for this view. The size of the view will be measured based on the
    * ratio calculated from the parameters. Note that the actual sizes of parameters don't matter,
    * that is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
    * Unless fourByThree is set, a measured height above maxHeight is scaled down to maxHeight.
    */
    public void setAspectRatio(int width, int height, boolean fourByThree, int maxHeight) {
        // Negative values are ignored. A zero still gets stored, and onMeasure then falls back to
        // the offered size.
        if (width < 0 || height < 0) {
            return;
        }
        this.ratioWidth = width;
        this.ratioHeight = height;
        this.fourByThree = fourByThree;
        this.maxHeight = maxHeight;
        // Posting the relayout runs it from the view's message queue rather than inside the
        // caller.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    public final void fitMeasuredSize() {

        // Width shrinks by the same factor as height, so the ratio holds. For example, 1080x2000
        // with maxHeight 1600 gives a factor of 1.25 and a size of 864x1600.
        if (this.measuredHeight > this.maxHeight && !this.fourByThree) {

            double scaleFactors = (double) this.measuredHeight / this.maxHeight;
            double newWidth = (double) this.measuredWidth / scaleFactors;
            this.measuredWidth = (int) newWidth;
            this.measuredHeight = this.maxHeight;
        }

        this.setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A zero in either ratio term would divide by zero below.
        if (ratioWidth == 0 || ratioHeight == 0) {

            setMeasuredDimension(width, height);
            return;
        }

        this.measuredWidth = widthMeasureSpec;
        this.measuredHeight = heightMeasureSpec;

        // Integer arithmetic, so values truncate. For example, an offered 1080x1920 at ratio 3:4
        // needs width 1440 > 1080, so height becomes 1080*4/3 = 1440.
        if (width < height * ratioWidth / ratioHeight) {

            this.measuredHeight = width * ratioHeight / ratioWidth;

            if (this.fourByThree) {

                // Width is height divided by 1.33, e.g. 1440 gives 1082 after truncation.
                this.measuredWidth = (int) ((double) this.measuredHeight / 1.33);

            } else {

                this.measuredWidth = width;
            }

            this.fitMeasuredSize();
            return;
        }

        this.measuredWidth = height * ratioWidth / ratioHeight;

        if (this.fourByThree) {
            this.measuredHeight = (int) ((double) this.measuredWidth / 1.33);
        } else {

            this.measuredHeight = height;
        }

        this.fitMeasuredSize();

    }
}
