package com.zenlaro.client.android.ui.tiles;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arrow showing the trend of a tile's value: mode 1 rising (up), 2 falling (down), any other
 * non-zero mode steady (right); mode 0 draws nothing.
 */
public class TrendView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public byte trendMode;

    public TrendView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTrendMode(byte trendMode) {
        this.trendMode = trendMode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (trendMode == 0 || w <= 0 || h <= 0) {
            return;
        }
        float l = getPaddingLeft();
        float t = getPaddingTop();
        path.reset();
        if (trendMode == 1) {
            path.moveTo(l + w / 2, t);
            path.lineTo(l + w, t + h);
            path.lineTo(l, t + h);
        } else if (trendMode == 2) {
            path.moveTo(l, t);
            path.lineTo(l + w, t);
            path.lineTo(l + w / 2, t + h);
        } else {
            path.moveTo(l, t);
            path.lineTo(l + w, t + h / 2);
            path.lineTo(l, t + h);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
