/*
 * Draws bars and lines in one chart, with each series on the left or right y axis. For every
 * return code in the chart group, registerAxis first stores the code's axis side in the yAxis
 * field. addDataSets then reads that field to route the code's rows into line entries, bar points
 * and the left or right value lists. After the loop, both axes are ranged from those lists, and
 * bar points are built into bar data and grouped. Only the non-empty bar and line parts are placed
 * in the combined data, and exceptions during setup are caught and logged.
 */
package app.chart.render;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import app.model.element.TableElement;
import app.ui.input.ViewStyles;
import image.header.StringUtils2;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CombinedChartView extends BaseChartView {
    /**
     * Y index of the last return code registered on each side, or -1 when none. The axis
     * formatters and setLabels use these.
     */
    public int leftAxisRC = -1;
    public int rightAxisRC = -1;
    /**
     * Bounds read in registerAxis for the last code on each side. A null value or ±1.0737418E09
     * means the minimum comes from the data and the maximum is left to the chart.
     */
    public Float lMin = null;
    public Float rMin = null;
    public Float lMax = null;
    public Float rMax = null;
    /**
     * Axis side of the last bar-type return code seen. setBarDataDependency applies it to every
     * bar data set, so all bars share one side.
     */
    public YAxis.AxisDependency chartType = null;
    public Float xMin = null;
    public Float xMax = null;
    public byte xDataType = (byte) 0;
    public byte y1DataType = (byte) 0;
    /**
     * Side from getAxisSide: 1 is right and 0 is left. Any other value puts the code's values on
     * neither list. registerAxis must set this before addDataSets runs for the same code.
     */
    public byte yAxis;

    public CombinedChartView(Context context, int returnCode, TableElement dataProvider, int key) {
        super(context, returnCode, dataProvider, key);
        try {
            chart = new CombinedChart(getContext());
            ((CombinedChart) chart).setDrawGridBackground(false);
            ((CombinedChart) chart).setDrawBarShadow(false);
            ((CombinedChart) chart).setHighlightFullBarEnabled(false);
            ((CombinedChart) chart).setPinchZoom(true);
            ((CombinedChart) chart).setDoubleTapToZoomEnabled(false);
            final List<Float> yAxis1Values = new ArrayList<Float>();
            final List<Float> yAxis2Values = new ArrayList<Float>();
            final byte chartTypeEE = dataProvider.getChartType(returnCode);
            // Chart type 86 marks stacked bars, which the grouping step below leaves unspread.
            final boolean isStacked = chartTypeEE == 86 ? true : false;
            final HashMap<Float, String> xLabelsByValue = new HashMap<Float, String>();
            final byte cRC = dataProvider.getChartGroup(returnCode);
            ((CombinedChart) chart).setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE});
            final ArrayList<ChartDataPoint> movGraphValues = new ArrayList<ChartDataPoint>();
            final ArrayList<ILineDataSet> lineDataSets = new ArrayList<ILineDataSet>();
            final ArrayList<Integer> barDataSets = new ArrayList<Integer>();
            int xDataIndex = 0;
            final int[] returnCodes4 = dataProvider.getReturnCodes(cRC);
            final int m = returnCodes4.length;
            for (int i = 0; i < m; i++) {
                final int returnCode6 = returnCodes4[i];
                final byte groupRowId7 = dataProvider.getGroupRow(returnCode6);
                xDataIndex = dataProvider.getXAxisIndex(cRC);
                xDataType = dataProvider.getDataType(xDataIndex);
                final int minMaxAxis = dataProvider.getYAxisIndex(groupRowId7);
                y1DataType = dataProvider.getDataType(minMaxAxis);
                xMin = dataProvider.getMinValue(xDataIndex);
                xMax = dataProvider.getMaxValue(xDataIndex);
                registerAxis(minMaxAxis);
                addDataSets(yAxis1Values, yAxis2Values, xLabelsByValue, cRC, movGraphValues, lineDataSets, barDataSets, i, groupRowId7, returnCode6);
            }
            // Each axis is configured only when some value landed on its side, because setLeftAxis
            // and setRightAxis read the first sorted item and would fail on an empty list.
            if (yAxis2Values.size() > 0) {
                setRightAxis(yAxis2Values);
            }
            if (yAxis1Values.size() > 0) {
                setLeftAxis(yAxis1Values);
            }
            setupXAxis(xLabelsByValue, xDataIndex, xDataType, xMin, xMax);
            LineData lineData = new LineData(lineDataSets);
            BarData barData = buildData(isStacked, barDataSets, movGraphValues);
            // The side is applied before grouping and before the data is set on the chart.
            setBarDataDependency(barData);
            final CombinedData data = new CombinedData();
            barData.setBarWidth(0.9f); // set custom bar width
            if (movGraphValues.size() > 0) {
                data.setData(barData);
                final int barDataCount = barData.getDataSetCount();
                // Grouping starts at -0.5, so group i is centred on x = i. With 3 sets, barWidth ≈
                // 0.267 and groupWidth ≈ 0.297, so mMovGraph = 1 - 3 * 0.297 ≈ 0.11. That is
                // passed as the group space, with 0.03 as the bar space, giving 3 * 0.297 + 0.11 =
                // 1 unit per group.
                if (barDataCount > 1 && !isStacked) {
                    final int groupCount = barDataCount;
                    final float groupsCount6 = groupCount;
                    final float groupSpace = 0.03f;
                    final float barWidth = 0.8f / groupsCount6;
                    // specify the width each bar should have
                    barData.setBarWidth(barWidth);
                    final float startAt = -0.5f;
                    final float groupWidth = barWidth + groupSpace;
                    final float mMovGraph = 1f - (groupsCount6 * groupWidth);
                    barData.groupBars(startAt, mMovGraph, groupSpace);
                }
            }
            // Line data is attached only when a line set exists, so a bars-only chart carries no
            // empty line data.
            if (lineDataSets.size() > 0) {
                data.setData(lineData);
            }
            this.chart.setData(data);
            setupLegend(cRC);
            this.container.setLabels(dataProvider, this.chart, xDataIndex, this.leftAxisRC, this.rightAxisRC, 12f, displayMode);
            this.chart.invalidate();
            isBlendable();
        } catch (Exception e) {
            Log.e("NexaCharts", Log.getStackTraceString(e));
        }
    }

    /**
     * Does nothing when no bar-type row was seen, which leaves the bar sets on their default side.
     */
    private void setBarDataDependency(final BarData barData) {
        if (chartType != null) {
            final List<IBarDataSet> dataSets = barData.getDataSets();
            for (int j = 0; j < dataSets.size(); j++) {
                dataSets.get(j).setAxisDependency(chartType);
            }
        }
    }

    /**
     * Sorting puts the smallest value first. The minimum is lMin unless it is null or
     * -1.0737418E09; otherwise it is the smallest value when that is negative, else 0. Values 5,
     * -3, 8 with no configured minimum start the axis at -3, and values 2, 7 start it at 0.
     */
    private void setLeftAxis(final List<Float> yAxis1Values) {
        Collections.sort(yAxis1Values);
        final float first = yAxis1Values.get(0);
        final YAxis left = ((CombinedChart) chart).getAxisLeft();
        left.setDrawGridLines(false);
        left.setTypeface(ViewStyles.getDefaultTypeface());
        left.removeAllLimitLines();
        left.setDrawZeroLine(false);
        left.setDrawLimitLinesBehindData(true);
        left.setAxisLineWidth(2f);
        if ((lMin != null) && (lMin.floatValue() != -1.0737418E09F)) {
            left.setAxisMinimum(lMin);
        } else if (first < 0) {
            left.setAxisMinimum(first);
        } else {
            left.setAxisMinimum(0f);
        }
        // The maximum is set only when one is configured; otherwise the chart's automatic range
        // applies.
        if ((lMax != null) && (lMax.floatValue() != 1.0737418E09F)) {
            left.setAxisMaximum(lMax);
        }
        // leftAxisRC is read each time a label is drawn, so the last left-side code registered
        // decides the label format.
        left.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                final String rounded = dataProvider.formatAxisValue(leftAxisRC, value);
                return rounded;
            }
        });
        // Only the left axis receives limit lines.
        addLimitLines(left);
    }

    /**
     * Uses the same range rules as setLeftAxis, with rMin and rMax, but sets no typeface,
     * zero-line or limit-line options.
     */
    private void setRightAxis(final List<Float> yAxis2Values) {
        Collections.sort(yAxis2Values);
        final float first = yAxis2Values.get(0);
        final YAxis right = ((CombinedChart) chart).getAxisRight();
        right.setDrawGridLines(false);
        right.setAxisLineWidth(2f);
        if ((rMin != null) && (rMin.floatValue() != -1.0737418E09F)) {
            right.setAxisMinimum(rMin);
        } else if (first < 0) {
            right.setAxisMinimum(first);
        } else {
            right.setAxisMinimum(0f);
        }
        if ((rMax != null) && (rMax.floatValue() != 1.0737418E09F)) {
            right.setAxisMaximum(rMax);
        }
        right.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                final String rounded = dataProvider.formatAxisValue(rightAxisRC, value);
                return rounded;
            }
        });
    }

    /**
     * Turns one return code's group rows into data according to its chart type. Types 90 and 91
     * collect Entry objects for a line set. Type 92 adds ChartDataPoint bars tagged with k and
     * records k once in barDataSets. Other types plot nothing. Every row's y value still goes to
     * the list for the side in yAxis.
     */
    public final void addDataSets(final List<Float> yAxis1Values, final List<Float> yAxis2Values, final HashMap<Float, String> xLabelsByValue, final byte cRC, final ArrayList<ChartDataPoint> movGraphValues, final ArrayList<ILineDataSet> lineDataSets, final List<Integer> barDataSets, final int k, final byte groupRowId7, final int returnCode6) {
        final int color = dataProvider.getColor(returnCode6);
        final String label = dataProvider.getLabel(returnCode6);
        final byte entryChartType = dataProvider.getChartType(returnCode6);
        final int[] returnCodes4 = dataProvider.getGroupRows(groupRowId7);
        final int m = returnCodes4.length;
        final ArrayList<Entry> values = new ArrayList<Entry>();
        for (int i = 0; i < m; i++) {
            final int valueRowId = returnCodes4[i];
            String xVal = dataProvider.getLabel(valueRowId);
            final String valType = dataProvider.getValue(valueRowId);
            final String valueX = dataProvider.getDisplayValue(cRC, xVal);
            // With x data type 3, the row position is the x value; otherwise the label must parse
            // as a float or setup ends in the constructor's catch.
            final Float xFloat = (xDataType == 3) ? i : Float.valueOf(xVal);
            xLabelsByValue.put(xFloat, valueX);

            final String comment = dataProvider.getComment(valueRowId);
            final String valueXFormated = formatValue(valueX, xDataType);
            final String valueYFormatted = formatValue(valType, y1DataType);
            String description = StringUtils2.isEmpty(comment) ? "" : StringUtils2.concat(comment, "\n");
            description += "(" + valueXFormated + " : " + valueYFormatted + ")";
            switch (entryChartType) {
                case 90:
                case 91: {
                    values.add(new Entry(xFloat, Float.valueOf(valType), description));
                    break;
                }
                case 92: {
                    movGraphValues.add(new ChartDataPoint(xFloat, Float.valueOf(valType), k, color, label, description));
                    if (!barDataSets.contains(k)) {
                        barDataSets.add(k);
                    }
                    // This is reassigned for every bar row, so the last bar-type code decides the
                    // side of all bars.
                    chartType = this.yAxis == (byte) 1 ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT;
                    break;
                }
            }
            if (this.yAxis == (byte) 0) {
                yAxis1Values.add(Float.valueOf(valType));
            } else if (this.yAxis == (byte) 1) {
                yAxis2Values.add(Float.valueOf(valType));
            }
        }
        final byte yAxis = this.yAxis;
        if (values.size() > 0) {
            // Entries are put in ascending x order, which the line data set expects for drawing
            // and entry lookup.
            Collections.sort(values, new EntryXComparator2(CombinedChartView.this));
            final LineDataSet d = new LineDataSet(values, label);
            d.setLineWidth(2f);
            d.setAxisDependency(yAxis == (byte) 1 ? YAxis.AxisDependency.RIGHT : YAxis.AxisDependency.LEFT);
            // Type 91 draws a cubic curve; type 90 keeps straight segments.
            if (entryChartType == 91) {
                d.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            }
            d.setDrawValues(true);
            // Values are enabled but drawn in a transparent colour, so no numbers appear beside
            // the line.
            d.setValueTextColor(Color.TRANSPARENT);
            d.setValueTextSize(11f);
            d.setValueTypeface(ViewStyles.getDefaultTypeface());
            d.setColor(color);
            d.setCircleColorHole(color);
            d.setCircleColor(color);
            lineDataSets.add(d);
        }
    }

    /**
     * Must run before addDataSets for the same code, because it sets the yAxis field that
     * addDataSets reads. Each call overwrites the index and bounds for its side, so the last code
     * on each side wins.
     */
    public final void registerAxis(final int minMaxAxis) {
        this.yAxis = dataProvider.getAxisSide(minMaxAxis);
        if (this.yAxis == (byte) 1) {
            this.rightAxisRC = minMaxAxis;
            rMin = dataProvider.getMinValue(minMaxAxis);
            rMax = dataProvider.getMaxValue(minMaxAxis);
        } else if (this.yAxis == (byte) 0) {
            this.leftAxisRC = minMaxAxis;
            lMin = dataProvider.getMinValue(minMaxAxis);
            lMax = dataProvider.getMaxValue(minMaxAxis);
        }
    }

    @Override
    public boolean usesLimitLines() {
        return true;
    }
}
