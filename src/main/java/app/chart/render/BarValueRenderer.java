/*
 * Bar renderer that draws each value label as the library does, then passes the entry, the x/y
 * where that label was drawn and the caller's Hashtable to ViewFactory.registerValuePosition.
 */
package app.chart.render;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import image.header.view.ViewFactory;

import java.util.Hashtable;

public final class BarValueRenderer extends BarChartRenderer {
    /**
     * Kept as the caller's own map object and handed on with every drawn value.
     */
    public final Hashtable valueMap;

    public BarValueRenderer(BarDataProvider chart, ChartAnimator animator,
                            ViewPortHandler viewPortHandler, Hashtable valueMap) {
        super(chart, animator, viewPortHandler);
        this.valueMap = valueMap;
    }

    @Override
    public void drawValue(Canvas c, IValueFormatter formatter, float value, Entry entry,
                             int dataSetIndex, float x, float y,
                             int color) {
        super.drawValue(c, formatter, value, entry, dataSetIndex, x, y, color);
        // Runs only after the library has drawn the label, once for each value it draws.
        ViewFactory.registerValuePosition(entry, x, y, valueMap);
    }
}
