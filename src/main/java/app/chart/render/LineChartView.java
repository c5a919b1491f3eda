/*
 * Builds a line chart with one LineDataSet per return code listed for the view's dataType. For
 * each code, the constructor reads the colour, formatted label, axis indexes and ranges.
 * buildLineEntries converts the group rows into entries, x labels and y values, and
 * createLineDataSet styles the set. With stacked type 86, each series is drawn on the running
 * totals kept in lineStacks across iterations, so series order decides the stacking. Axes are set
 * from the last code's indexes and ranges, and exceptions during setup are caught and logged.
 */
package app.chart.render;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import image.header.view.ViewFactory;
import app.layout.style.Orientation;
import app.model.element.TableElement;
import app.ui.input.ViewStyles;
import image.header.StringUtils2;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LineChartView extends BaseChartView {
    public LineChartView(final Context context, final int returnCode, final TableElement dataProvider, final int key) {
        super(context, returnCode, dataProvider, key);
        try {
            final List<Float> yValues = new ArrayList<>();
            final byte chartTypeEE = dataProvider.getChartType(returnCode);
            final boolean isStacked = chartTypeEE == 86 ? true : false;
            final HashMap<Float, String> xLabelsByValue = new HashMap<Float, String>();
            chart = new LineChart(getContext());
            chart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((LineChart) chart).setDrawGridBackground(false);
            // enable touch gestures
            ((LineChart) chart).setTouchEnabled(true);
            // enable scaling and dragging
            ((LineChart) chart).setDragEnabled(true);
            ((LineChart) chart).setScaleEnabled(true);
            // if disabled, scaling can be done on x- and y-axis separately
            ((LineChart) chart).setPinchZoom(true);
            ((LineChart) chart).getAxisRight().setEnabled(false);
            ((LineChart) chart).setDoubleTapToZoomEnabled(false);
            final int[] returnCodes4 = dataProvider.getReturnCodes(dataType);
            final int m = returnCodes4.length;
            //iterate all return codes selected in the view
            int xDataIndex = 0;
            int minMaxAxis = 0;
            byte xDataType = (byte) 0;
            final ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
            // Running y total for each row position, shared by all series. The first series fills
            // it, and later series add to it when stacking.
            final ArrayList<Float> lineStacks = new ArrayList<Float>();
            Float minValue = null;
            Float maxValue = null;
            Float xMinValue = null;
            Float xMaxValue = null;
            final Context context2 = getContext();
            // xDataIndex, minMaxAxis and the four range values are overwritten on each pass, so
            // axis setup uses the last return code's values. With no codes they stay 0 and null.
            for (int j = 0; j < m; j++) {
                final int returnCode6 = returnCodes4[j];
                final int color = dataProvider.getColor(returnCode6);
                final String label = dataProvider.getLabel(returnCode6);
                final String labelString = ViewFactory.formatLabel(context2, label, displayMode, dataProvider.getLabelFormat(key));
                final byte groupRowId7 = dataProvider.getGroupRow(returnCode6);
                xDataIndex = dataProvider.getXAxisIndex(dataType);
                xDataType = dataProvider.getDataType(xDataIndex);
                minMaxAxis = dataProvider.getYAxisIndex(groupRowId7);
                final byte valuesDataTypes = dataProvider.getDataType(minMaxAxis);
                minValue = dataProvider.getMinValue(minMaxAxis);
                maxValue = dataProvider.getMaxValue(minMaxAxis);
                xMinValue = dataProvider.getMinValue(xDataIndex);
                xMaxValue = dataProvider.getMaxValue(xDataIndex);
                final ArrayList<Entry> values2 = buildLineEntries(dataProvider, yValues, isStacked, xLabelsByValue, dataType, valuesDataTypes, xDataType, lineStacks, j, groupRowId7);
                ViewFactory.prepareEntries(values2);
                final LineDataSet d = createLineDataSet(dataProvider, isStacked, returnCode6, color, labelString, values2);
                // Circle colours are set here, after createLineDataSet, to match the line colour.
                d.setCircleColor(color);
                d.setCircleColorHole(color);
                lineDataSets.add(d);
            }
            setupXAxis(xLabelsByValue, xDataIndex, xDataType, xMinValue, xMaxValue);
            setupYAxis(minMaxAxis, minValue, maxValue, yValues);
            LineData data = new LineData(lineDataSets);
            chart.setData(data);
            setupLegend(dataType);
            container.setLabels(this.dataProvider, chart, xDataIndex, minMaxAxis, -1, 12f, displayMode);
            isBlendable();
        } catch (Exception e) {
            Log.e("NexaCharts", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns one Entry per group row, in row order, each carrying text made of the optional
     * comment line and (x : y). With x data type 3, the row position k replaces the label as x;
     * otherwise the label must parse as a float.
     */
    public final ArrayList<Entry> buildLineEntries(final TableElement dataProvider, final List<Float> yValues, final boolean isStacked, final HashMap<Float, String> xLabelsByValue, final byte ChartType, final byte valuesDataTypes, final byte xDataType, final List<Float> lineStacks, final int j, final byte groupRowId7) {
        final int[] groupRows3 = dataProvider.getGroupRows(groupRowId7);
        final int numRows = groupRows3.length;
        final ArrayList<Entry> values = new ArrayList<Entry>();
        for (int k = 0; k < numRows; k++) {
            final int groupedRowID = groupRows3[k];
            String xLabel = dataProvider.getLabel(groupedRowID);
            final String valType = dataProvider.getValue(groupedRowID);
            final String comment = dataProvider.getComment(groupedRowID);
            final String valueX = dataProvider.getDisplayValue(ChartType, xLabel);
            final String valueXFormated = formatValue(valueX, xDataType);
            final String valueYFormatted = formatValue(valType, valuesDataTypes);
            String description = StringUtils2.isEmpty(comment) ? "" : StringUtils2.concat(comment, "\n");
            description += "(" + valueXFormated + " : " + valueYFormatted + ")";
            if (xDataType == 3) {
                xLabel = k + "";
            }
            final Float xFloat = Float.valueOf(xLabel);
            xLabelsByValue.put(xFloat, valueX);
            // check if this is a stack-able linechart (then the above column bar is added up with
            // its value)
            if (isStacked && j > 0 && lineStacks.size() > k) {
                final float newValue = lineStacks.get(k) + Float.valueOf(valType);
                values.add(new Entry(xFloat, newValue, description));
                lineStacks.set(k, newValue);
                // The y axis receives the stacked totals, so its range covers the top of the
                // stack.
                yValues.add(newValue);
            } else {
                values.add(new Entry(xFloat, Float.valueOf(valType), description));
                lineStacks.add(k, Float.valueOf(valType));
                yValues.add(Float.valueOf(valType));
            }
        }
        return values;
    }

    /**
     * Value text is drawn transparent, so numbers stay hidden. Stacked charts fill the area under
     * each line with the series colour at alpha 55 of 255. key is the return code whose chart type
     * 91 selects cubic curves.
     */
    public final LineDataSet createLineDataSet(final TableElement dataProvider, final boolean isStacked, final int key, final int color, final String labelString, final ArrayList<Entry> values2) {
        final LineDataSet d = new LineDataSet(values2, labelString);
        d.setDrawValues(true);
        d.setValueTextColor(Color.TRANSPARENT);
        d.setColor(color);
        d.setValueTextSize(12f);
        d.setValueTypeface(ViewStyles.createTypeface(Orientation.START));
        d.setLineWidth(2f);
        d.setCircleRadius(3.5f);
        if (isStacked) {
            d.setDrawFilled(true);
            d.setFillColor(color);
            d.setFillAlpha(55);
        }
        if (dataProvider.getChartType(key) == 91) {
            d.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        }
        return d;
    }

    @Override
    public boolean usesLimitLines() {
        return true;
    }
}
