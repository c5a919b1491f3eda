// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;

/** A pie of the first data set's values, in the largest circle that fits the content. */
public class PieChart extends Chart<PieData> {
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private boolean mDrawEntryLabels = true;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private Typeface mEntryLabelTypeface;
    private final RectF mCircleBox = new RectF();

    public PieChart(Context context) {
        super(context);
        mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
        mXAxis.setEnabled(false);
    }

    /** The start angle of the first slice, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = ((angle % 360f) + 360f) % 360f;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return mUsePercentValues;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public int getHoleColor() {
        return mHoleColor;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    public void setEntryLabelTypeface(Typeface typeface) {
        mEntryLabelTypeface = typeface;
    }

    public RectF getCircleBox() {
        return mCircleBox;
    }

    @Override
    protected void calcMinMax() {
    }

    @Override
    protected void drawChart(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        float shift = 0f;
        PieDataSet set = mData.getDataSetByIndex(0);
        if (set != null) {
            shift = dp(set.getSelectionShift());
        }
        float radius = Math.max(0f, Math.min(r.width(), r.height()) / 2f - shift);
        mCircleBox.set(r.centerX() - radius, r.centerY() - radius, r.centerX() + radius, r.centerY() + radius);
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
            mRenderer.drawValues(canvas);
        }
        if (mDrawEntryLabels && set != null) {
            float sum = mData.getYValueSum();
            float angle = mRotationAngle;
            mTextPaint.setTypeface(mEntryLabelTypeface);
            mTextPaint.setTextSize(dp(10f));
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            for (int j = 0; j < set.getEntryCount() && sum > 0; j++) {
                PieEntry e = set.getEntryForIndex(j);
                float sweep = Math.abs(e.getY()) / sum * 360f;
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = mCircleBox.centerX() + (float) Math.cos(mid) * radius * 0.6f;
                float y = mCircleBox.centerY() + (float) Math.sin(mid) * radius * 0.6f + mTextPaint.getFontSpacing();
                if (e.getLabel() != null) {
                    canvas.drawText(e.getLabel(), x, y, mTextPaint);
                }
                angle += sweep;
            }
        }
    }

    /** The slice under the point: its highlight's x is the slice's index. */
    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = mData == null ? null : mData.getDataSetByIndex(0);
        float sum = mData == null ? 0f : mData.getYValueSum();
        if (set == null || sum <= 0f) {
            return null;
        }
        float dx = x - mCircleBox.centerX();
        float dy = y - mCircleBox.centerY();
        if (Math.hypot(dx, dy) > mCircleBox.width() / 2f) {
            return null;
        }
        float touched = (float) Math.toDegrees(Math.atan2(dy, dx));
        float angle = (((touched - mRotationAngle) % 360f) + 360f) % 360f;
        float start = 0f;
        for (int j = 0; j < set.getEntryCount(); j++) {
            float sweep = Math.abs(set.getEntryForIndex(j).getY()) / sum * 360f;
            if (angle < start + sweep) {
                return new Highlight(j, set.getEntryForIndex(j).getY(), 0, -1);
            }
            start += sweep;
        }
        return null;
    }

    @Override
    protected MPPointF getMarkerPosition(Entry entry, Highlight highlight) {
        PieDataSet set = mData.getDataSetByIndex(0);
        float sum = mData.getYValueSum();
        float angle = mRotationAngle;
        int index = (int) highlight.getX();
        for (int j = 0; j < index && j < set.getEntryCount(); j++) {
            angle += Math.abs(set.getEntryForIndex(j).getY()) / sum * 360f;
        }
        angle += Math.abs(entry.getY()) / sum * 180f;
        double mid = Math.toRadians(angle);
        float radius = mCircleBox.width() / 2f * 0.75f;
        return new MPPointF(mCircleBox.centerX() + (float) Math.cos(mid) * radius, mCircleBox.centerY() + (float) Math.sin(mid) * radius);
    }
}
