// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws bars from 0 to their value; a stacked bar as one segment a value, each in its colour. */
public class BarChartRenderer extends DataRenderer {
    protected BarDataProvider mChart;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        float half = data.getBarWidth() / 2f;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : data.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                if (e.isStacked()) {
                    float pos = 0f;
                    float neg = 0f;
                    float[] vals = e.getYVals();
                    for (int k = 0; k < vals.length; k++) {
                        float from;
                        float to;
                        if (vals[k] >= 0) {
                            from = pos;
                            pos += vals[k];
                            to = pos;
                        } else {
                            from = neg;
                            neg += vals[k];
                            to = neg;
                        }
                        mRenderPaint.setColor(set.getColor(k));
                        drawBar(c, set, e.getX() - half, e.getX() + half, from, to);
                    }
                } else {
                    mRenderPaint.setColor(set.getColor(j));
                    drawBar(c, set, e.getX() - half, e.getX() + half, 0f, e.getY() * mAnimator.getPhaseY());
                }
            }
        }
    }

    private void drawBar(Canvas c, IBarDataSet set, float left, float right, float from, float to) {
        MPPointF a = mChart.getPixelForValues(left, from, set.getAxisDependency());
        MPPointF b = mChart.getPixelForValues(right, to, set.getAxisDependency());
        c.drawRect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y), mRenderPaint);
    }

    @Override
    public void drawValues(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            IValueFormatter formatter = applyValueTextStyle(set);
            float gap = dp(4.5f);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BarEntry e = set.getEntryForIndex(j);
                MPPointF p = mChart.getPixelForValues(e.getX(), e.getY(), set.getAxisDependency());
                boolean above = mChart.isDrawValueAboveBarEnabled();
                float y = e.getY() >= 0 == above ? p.y - gap : p.y + gap + mValuePaint.getTextSize();
                drawValue(c, formatter, e.getY(), e, i, p.x, y, set.getValueTextColor(j));
            }
        }
    }
}
