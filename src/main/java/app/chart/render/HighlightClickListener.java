/*
 * Click handler that toggles the chart highlight at a given view's position: it uses the view's x
 * and y as the touch point, clears all highlights if the value found there is already highlighted,
 * and otherwise highlights that value.
 */
package app.chart.render;

import android.view.View;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public final class HighlightClickListener implements View.OnClickListener {

    public final View view;
    public final Entry entry;
    public final Chart chart;

    public HighlightClickListener(View view, Entry entry, Chart chart) {
        this.view = view;
        this.entry = entry;
        this.chart = chart;
    }

    @Override
    public void onClick(View v) {
        View point = view;
        Chart chart = this.chart;
        float originalX = point.getX();
        float originalY = point.getY();
        Highlight highlight = chart.getHighlighter().getHighlight(originalX, originalY);
        Highlight[] currentHighlights = chart.getHighlighted();
        boolean isPointHighlighted = false;
        // The toggle turns off only when a highlight exists at that point and equals one already
        // shown; a null result or no current highlights leads to highlighting.
        if(highlight != null && currentHighlights != null) {
            for(int i = 0; i < currentHighlights.length; i++) {
                if(highlight.equalTo(currentHighlights[i])) {
                    isPointHighlighted = true;
                    break;
                }
            }
        }
        if(isPointHighlighted) {
            chart.highlightValue(null);
        } else {
            chart.highlightValue(chart.getHighlightByTouchPoint(point.getX(), point.getY()));
        }
    }
}
