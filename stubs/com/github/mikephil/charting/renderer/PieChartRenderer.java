// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the slices of the first data set around the circle from the rotation angle, each slice's
 * angle its share of the sum; a highlighted slice moves out by the selection shift.
 */
public class PieChartRenderer extends DataRenderer {
    protected PieChart mChart;

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    private PieDataSet set() {
        PieData data = mChart.getData();
        return data == null || data.getDataSetCount() == 0 ? null : data.getDataSetByIndex(0);
    }

    private boolean highlighted(int index) {
        Highlight[] highlights = mChart.getHighlighted();
        if (highlights != null) {
            for (Highlight h : highlights) {
                if ((int) h.getX() == index) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void drawData(Canvas c) {
        PieDataSet set = set();
        if (set == null) {
            return;
        }
        float sum = mChart.getData().getYValueSum();
        if (sum <= 0f) {
            return;
        }
        RectF box = mChart.getCircleBox();
        float angle = mChart.getRotationAngle();
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < set.getEntryCount(); j++) {
            PieEntry e = set.getEntryForIndex(j);
            float sweep = Math.abs(e.getY()) / sum * 360f;
            RectF slice = new RectF(box);
            if (highlighted(j)) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float shift = dp(set.getSelectionShift());
                slice.offset((float) Math.cos(mid) * shift, (float) Math.sin(mid) * shift);
            }
            mRenderPaint.setColor(set.getColor(j));
            float space = sweep > set.getSliceSpace() ? set.getSliceSpace() : 0f;
            c.drawArc(slice, angle + space / 2f, sweep - space, true, mRenderPaint);
            angle += sweep;
        }
        if (mChart.isDrawHoleEnabled()) {
            mRenderPaint.setColor(mChart.getHoleColor());
            c.drawCircle(box.centerX(), box.centerY(), box.width() / 4f, mRenderPaint);
        }
    }

    @Override
    public void drawValues(Canvas c) {
        PieDataSet set = set();
        if (set == null || !set.isDrawValuesEnabled()) {
            return;
        }
        float sum = mChart.getData().getYValueSum();
        if (sum <= 0f) {
            return;
        }
        IValueFormatter formatter = applyValueTextStyle(set);
        RectF box = mChart.getCircleBox();
        float radius = box.width() / 2f * (mChart.isDrawHoleEnabled() ? 0.75f : 0.6f);
        float angle = mChart.getRotationAngle();
        for (int j = 0; j < set.getEntryCount(); j++) {
            PieEntry e = set.getEntryForIndex(j);
            float sweep = Math.abs(e.getY()) / sum * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = box.centerX() + (float) Math.cos(mid) * radius;
            float y = box.centerY() + (float) Math.sin(mid) * radius + mValuePaint.getTextSize() / 2f;
            float value = mChart.isUsePercentValuesEnabled() ? Math.abs(e.getY()) / sum * 100f : e.getY();
            drawValue(c, formatter, value, e, 0, x, y, set.getValueTextColor(j));
            angle += sweep;
        }
    }
}
