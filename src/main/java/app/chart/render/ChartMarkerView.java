/*
 * Marker popup for highlighted chart values: its single TextView is styled once in the
 * constructor, getOffset places the popup centered above the touched point, and refreshContent
 * picks the text from the entry type or its attached data before the library lays the marker out.
 */
package app.chart.render;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.charts.MovPieEntry;

import app.layout.style.Orientation;
import app.ui.input.ViewStyles;

public class ChartMarkerView extends MarkerView {

    public TextView valueText;

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        valueText = (TextView) findViewById(R.id.markerTextView);
        Orientation style = Orientation.AXIS_LABEL_HOR;
        style.setVertical((byte) 0);
        ViewStyles.styleText(valueText, style, (byte) 0, style.color);
    }

    @Override
    public MPPointF getOffset() {
        // Negative half width and full height shift the marker left and up so it sits centered
        // above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Candle entries show their high value with no decimals and with thousands separators.
        if (e instanceof CandleEntry) {
            CandleEntry candlePackage = (CandleEntry) e;
            valueText.setText(new StringBuilder("")
              .append(Utils.formatNumber(candlePackage.getHigh(), 0, true)).toString());
        } else {
            Object data = e.getData();
            if(data != null && data instanceof String) {
                String labelText = (String)data;
                // Pie entries add a second line: the value followed by the entry's label in
                // parentheses.
                if(e instanceof MovPieEntry) {
                    MovPieEntry pieEntry = (MovPieEntry)e;
                    labelText = labelText + "\n" + (pieEntry.getValue() + " (" + pieEntry.label + ")");
                }
                valueText.setText(labelText);
            } else if(data != null && data instanceof String[]) {
                // String array data is indexed by the highlight's stack index, with a negative
                // index using element 0: for {A, B, C}, index 1 shows B, while index 5 sets no
                // text and the previous text stays.
                int index = highlight.getStackIndex();
                String[] labelTexts = (String[])data;
                if(labelTexts.length > index) {
                    String labelText = labelTexts[index >= 0 ? index : 0];
                    valueText.setText(labelText);
                }
            } else {
                valueText.setText(new StringBuilder("")
                        .append(Utils.formatNumber(e.getY(), 0, true)).toString());
            }
        }
        // this will perform necessary layouting
        super.refreshContent(e, highlight);
    }
}
