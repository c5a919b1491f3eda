// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.BubbleDataProvider;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each entry as a circle whose area follows its size: the largest size of all data sets (or
 * of its own set, when the set normalizes) gets a tenth of the content's smaller side as radius.
 */
public class BubbleChartRenderer extends DataRenderer {
    protected BubbleDataProvider mChart;

    public BubbleChartRenderer(BubbleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    private float radius(BubbleData data, BubbleDataSet set, BubbleEntry e) {
        float max = 0f;
        if (set.isNormalizeSizeEnabled()) {
            max = set.getMaxSize();
        } else {
            for (BubbleDataSet s : data.getDataSets()) {
                max = Math.max(max, s.getMaxSize());
            }
        }
        float largest = Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 10f;
        return max <= 0f ? 0f : (float) Math.sqrt(Math.abs(e.getSize()) / max) * largest;
    }

    @Override
    public void drawData(Canvas c) {
        BubbleData data = mChart.getBubbleData();
        if (data == null) {
            return;
        }
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (BubbleDataSet set : data.getDataSets()) {
            for (int j = 0; j < set.getEntryCount(); j++) {
                BubbleEntry e = set.getEntryForIndex(j);
                MPPointF p = mChart.getPixelForValues(e.getX(), e.getY() * mAnimator.getPhaseY(), set.getAxisDependency());
                mRenderPaint.setColor(set.getColor(j));
                c.drawCircle(p.x, p.y, radius(data, set, e), mRenderPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        BubbleData data = mChart.getBubbleData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            BubbleDataSet set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            IValueFormatter formatter = applyValueTextStyle(set);
            for (int j = 0; j < set.getEntryCount(); j++) {
                BubbleEntry e = set.getEntryForIndex(j);
                MPPointF p = mChart.getPixelForValues(e.getX(), e.getY(), set.getAxisDependency());
                drawValue(c, formatter, e.getSize(), e, i, p.x, p.y + mValuePaint.getTextSize() / 2f, set.getValueTextColor(j));
            }
        }
    }
}
