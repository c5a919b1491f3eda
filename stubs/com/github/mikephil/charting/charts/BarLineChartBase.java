// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarLineScatterCandleBubbleDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

/**
 * A chart with an x axis and a left and right y axis: values are placed linearly between each
 * axis' minimum and maximum in the content rectangle, with grid, labels and limit lines drawn.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T>
        implements BarLineScatterCandleBubbleDataProvider {
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean mDrawGridBackground = false;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected boolean mDragEnabled = true;
    protected boolean mScaleEnabled = true;
    protected boolean mAutoScaleMinMaxEnabled = false;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public YAxis getAxis(YAxis.AxisDependency axis) {
        return axis == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    /** How far the x range reaches past the data on each side (half a bar for bars). */
    protected float xPadding() {
        return 0f;
    }

    /** Whether the y range always includes 0 (bars grow from 0). */
    protected boolean yFromZero() {
        return false;
    }

    @Override
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin() - xPadding(), mData.getXMax() + xPadding());
        calcAxis(mAxisLeft, YAxis.AxisDependency.LEFT, YAxis.AxisDependency.RIGHT);
        calcAxis(mAxisRight, YAxis.AxisDependency.RIGHT, YAxis.AxisDependency.LEFT);
    }

    private void calcAxis(YAxis axis, YAxis.AxisDependency own, YAxis.AxisDependency other) {
        boolean hasOwn = false;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            hasOwn |= set.getAxisDependency() == own && set.getEntryCount() > 0;
        }
        // An axis with no data set of its own shows the range of the other one.
        YAxis.AxisDependency from = hasOwn ? own : other;
        float min = mData.getYMin(from);
        float max = mData.getYMax(from);
        if (yFromZero()) {
            min = Math.min(min, 0f);
            max = Math.max(max, 0f);
        }
        float space = (max - min) * 0.1f;
        axis.calculate(min < 0 ? min - space : min, max + space);
    }

    @Override
    public MPPointF getPixelForValues(float x, float y, YAxis.AxisDependency axis) {
        RectF r = mViewPortHandler.getContentRect();
        YAxis yAxis = getAxis(axis);
        float xRange = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        float yRange = yAxis.getAxisMaximum() - yAxis.getAxisMinimum();
        float px = r.left + (xRange == 0 ? 0.5f : (x - mXAxis.getAxisMinimum()) / xRange) * r.width();
        float py = r.bottom - (yRange == 0 ? 0.5f : (y - yAxis.getAxisMinimum()) / yRange) * r.height();
        return new MPPointF(px, py);
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        setAxisPaint(axis);
        float width = 0f;
        for (float v : axis.getLabelValues()) {
            width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(v)));
        }
        return width + 2 * dp(axis.getXOffset());
    }

    private void setAxisPaint(AxisBase axis) {
        mTextPaint.setTypeface(axis.getTypeface());
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        mTextPaint.setColor(axis.getTextColor());
    }

    @Override
    protected void addOffsets(float[] offsets) {
        offsets[0] += labelWidth(mAxisLeft);
        offsets[2] += labelWidth(mAxisRight);
        if (mXAxis.isEnabled()) {
            setAxisPaint(mXAxis);
            float height = mTextPaint.getFontSpacing() + dp(mXAxis.getYOffset());
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                offsets[3] += height;
            } else {
                offsets[1] += height;
            }
        } else {
            offsets[1] += dp(5f);
        }
        offsets[1] += dp(10f);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        RectF r = mViewPortHandler.getContentRect();
        drawAxis(canvas, r, mAxisLeft, true);
        drawAxis(canvas, r, mAxisRight, false);
        drawXAxis(canvas, r);
        drawLimitLines(canvas, true);
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
        }
        drawLimitLines(canvas, false);
        if (mRenderer != null) {
            mRenderer.drawValues(canvas);
        }
    }

    private void gridPaint(AxisBase axis) {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(axis.getGridColor());
        mLinePaint.setStrokeWidth(dp(axis.getGridLineWidth()));
        float[] dash = axis.getGridDash();
        mLinePaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[] {dp(dash[0]), dp(dash[1])}, dp(dash[2])));
    }

    private void axisLinePaint(AxisBase axis) {
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setPathEffect(null);
        mLinePaint.setColor(axis.getAxisLineColor());
        mLinePaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
    }

    private void drawAxis(Canvas canvas, RectF r, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] values = axis.getLabelValues();
        if (axis.isDrawGridLinesEnabled()) {
            gridPaint(axis);
            for (float v : values) {
                float y = getPixelForValues(0f, v, axis.getAxisDependency()).y;
                canvas.drawLine(r.left, y, r.right, y, mLinePaint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() < 0 && axis.getAxisMaximum() > 0) {
            axisLinePaint(axis);
            float y = getPixelForValues(0f, 0f, axis.getAxisDependency()).y;
            canvas.drawLine(r.left, y, r.right, y, mLinePaint);
        }
        axisLinePaint(axis);
        float x = left ? r.left : r.right;
        canvas.drawLine(x, r.top, x, r.bottom, mLinePaint);
        setAxisPaint(axis);
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float tx = left ? r.left - dp(axis.getXOffset()) : r.right + dp(axis.getXOffset());
        for (int i = 0; i < values.length; i++) {
            if (i == values.length - 1 && !axis.isDrawTopYLabelEntryEnabled()) {
                break;
            }
            float y = getPixelForValues(0f, values[i], axis.getAxisDependency()).y + mTextPaint.getTextSize() / 3f + dp(axis.getYOffset());
            canvas.drawText(axis.getFormattedLabel(values[i]), tx, y, mTextPaint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF r) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float[] values = mXAxis.getLabelValues();
        if (mXAxis.isDrawGridLinesEnabled()) {
            gridPaint(mXAxis);
            for (float v : values) {
                float x = getPixelForValues(v, 0f, YAxis.AxisDependency.LEFT).x;
                canvas.drawLine(x, r.top, x, r.bottom, mLinePaint);
            }
        }
        axisLinePaint(mXAxis);
        float y = bottom ? r.bottom : r.top;
        canvas.drawLine(r.left, y, r.right, y, mLinePaint);
        setAxisPaint(mXAxis);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float ty = bottom ? r.bottom + dp(mXAxis.getYOffset()) + mTextPaint.getTextSize() : r.top - dp(mXAxis.getYOffset());
        for (float v : values) {
            float x = getPixelForValues(v, 0f, YAxis.AxisDependency.LEFT).x;
            canvas.drawText(mXAxis.getFormattedLabel(v), x, ty, mTextPaint);
        }
    }

    private void drawLimitLines(Canvas canvas, boolean behind) {
        RectF r = mViewPortHandler.getContentRect();
        for (YAxis axis : new YAxis[] {mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || axis.isDrawLimitLinesBehindDataEnabled() != behind) {
                continue;
            }
            for (LimitLine line : axis.getLimitLines()) {
                float y = getPixelForValues(0f, line.getLimit(), axis.getAxisDependency()).y;
                mLinePaint.setStyle(Paint.Style.STROKE);
                mLinePaint.setPathEffect(null);
                mLinePaint.setColor(line.getLineColor());
                mLinePaint.setStrokeWidth(dp(line.getLineWidth()));
                canvas.drawLine(r.left, y, r.right, y, mLinePaint);
                if (line.getLabel() != null && line.getLabel().length() > 0) {
                    mTextPaint.setTypeface(line.getTypeface());
                    mTextPaint.setTextSize(dp(line.getTextSize()));
                    mTextPaint.setColor(line.getTextColor());
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(line.getLabel(), r.right - dp(line.getXOffset()), y - dp(line.getYOffset()), mTextPaint);
                }
            }
        }
    }

    @Override
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet<? extends Entry> set = sets.get(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                MPPointF p = getPixelForValues(e.getX(), e.getY(), set.getAxisDependency());
                float distance = (float) Math.hypot(p.x - x, p.y - y);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i, stackIndex(e, set, y));
                    best.drawX = p.x;
                    best.drawY = p.y;
                }
            }
        }
        return best;
    }

    /** In a stacked bar, the index of the segment at the touched height; else -1. */
    private int stackIndex(Entry e, IDataSet<? extends Entry> set, float y) {
        if (!(e instanceof BarEntry) || !((BarEntry) e).isStacked()) {
            return -1;
        }
        float[] vals = ((BarEntry) e).getYVals();
        float sum = 0f;
        for (int k = 0; k < vals.length; k++) {
            sum += vals[k];
            if (getPixelForValues(e.getX(), sum, set.getAxisDependency()).y <= y) {
                return k;
            }
        }
        return vals.length - 1;
    }

    @Override
    protected MPPointF getMarkerPosition(Entry entry, Highlight highlight) {
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        return getPixelForValues(entry.getX(), entry.getY(), set == null ? YAxis.AxisDependency.LEFT : set.getAxisDependency());
    }
}
