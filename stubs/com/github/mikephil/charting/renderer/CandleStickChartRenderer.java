// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.CandleDataProvider;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws each candle as a line from low to high and a box from open to close. */
public class CandleStickChartRenderer extends DataRenderer {
    protected CandleDataProvider mChart;

    public CandleStickChartRenderer(CandleDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        CandleData data = mChart.getCandleData();
        if (data == null) {
            return;
        }
        for (DataSet<CandleEntry> set : data.getDataSets()) {
            mRenderPaint.setColor(set.getColor());
            mRenderPaint.setStrokeWidth(dp(1f));
            for (int j = 0; j < set.getEntryCount(); j++) {
                CandleEntry e = set.getEntryForIndex(j);
                MPPointF high = mChart.getPixelForValues(e.getX(), e.getHigh(), set.getAxisDependency());
                MPPointF low = mChart.getPixelForValues(e.getX(), e.getLow(), set.getAxisDependency());
                MPPointF open = mChart.getPixelForValues(e.getX() - 0.4f, e.getOpen(), set.getAxisDependency());
                MPPointF close = mChart.getPixelForValues(e.getX() + 0.4f, e.getClose(), set.getAxisDependency());
                mRenderPaint.setStyle(Paint.Style.STROKE);
                c.drawLine(high.x, high.y, low.x, low.y, mRenderPaint);
                mRenderPaint.setStyle(e.getClose() >= e.getOpen() ? Paint.Style.STROKE : Paint.Style.FILL);
                c.drawRect(open.x, Math.min(open.y, close.y), close.x, Math.max(open.y, close.y), mRenderPaint);
            }
        }
    }

    @Override
    public void drawValues(Canvas c) {
        CandleData data = mChart.getCandleData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSetCount(); i++) {
            DataSet<CandleEntry> set = data.getDataSetByIndex(i);
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            IValueFormatter formatter = applyValueTextStyle(set);
            for (int j = 0; j < set.getEntryCount(); j++) {
                CandleEntry e = set.getEntryForIndex(j);
                MPPointF p = mChart.getPixelForValues(e.getX(), e.getHigh(), set.getAxisDependency());
                drawValue(c, formatter, e.getHigh(), e, i, p.x, p.y - dp(5f), set.getValueTextColor(j));
            }
        }
    }
}
