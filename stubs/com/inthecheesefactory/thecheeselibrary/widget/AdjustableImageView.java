// Stand-in for the AdjustableImageView library, which no registry here serves: an ImageView that
// keeps its drawable's aspect ratio when adjustViewBounds is on, also when that means growing.
package com.inthecheesefactory.thecheeselibrary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AdjustableImageView extends ImageView {

    private boolean adjustViewBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (!adjustViewBounds || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        float ratio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        int width;
        int height;
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            // The width is given: the height follows the ratio, within the limit if there is one.
            width = widthSize;
            height = Math.round(width / ratio);
            if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
                height = heightSize;
                width = Math.round(height * ratio);
            }
        } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
            height = heightSize;
            width = Math.round(height * ratio);
            if (widthMode == MeasureSpec.AT_MOST && width > widthSize) {
                width = widthSize;
                height = Math.round(width / ratio);
            }
        } else if (widthMode != MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && widthSize > 0) {
            // Neither is given: fill the width on offer and keep the ratio.
            width = widthSize;
            height = Math.round(width / ratio);
            if (heightMode == MeasureSpec.AT_MOST && height > heightSize) {
                height = heightSize;
                width = Math.round(height * ratio);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(width, height);
    }
}
