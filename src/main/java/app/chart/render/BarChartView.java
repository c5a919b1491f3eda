/*
 * Builds a bar chart with one bar data set per return code in the view's chart group. For each
 * code, the constructor reads the axis indexes and ranges, and addBarEntries turns the code's
 * group rows into ChartDataPoint values, x labels and y values. After the loop, buildData receives
 * the collected points, and the axes are set from the last code's indexes and ranges.
 * configureGroupedBars then places bars side by side when more than one code is shown and
 * invertedAxis is false. Any exception during setup is caught and logged, which ends setup at that
 * point.
 */
package app.chart.render;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.model.element.TableElement;
import image.header.StringUtils2;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BarChartView extends BaseChartView {

    /**
     * True when the view's chart type byte is 'V'. It is handed to buildData and stops
     * configureGroupedBars from spreading bars into groups.
     */
    public boolean invertedAxis;

    public BarChartView(final Context context, final int returnCode, final TableElement dataProvider, final int key) {

        super(context, returnCode, dataProvider, key);
        try {
            final byte cRC = dataProvider.getChartGroup(returnCode);
            chart = new BarChart(getContext());
            chart.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((BarChart) chart).setDrawBarShadow(false);
            ((BarChart) chart).setDrawValueAboveBar(true);
            ((BarChart) chart).setPinchZoom(true);
            ((BarChart) chart).setDrawGridBackground(false);
            ((BarChart) chart).getAxisRight().setEnabled(false);
            ((BarChart) chart).setAutoScaleMinMaxEnabled(true);
            ((BarChart) chart).setFitBars(true);
            ((BarChart) chart).setDoubleTapToZoomEnabled(false);

            final List<Float> yValues = new ArrayList<>();
            final byte chartTypeEE = dataProvider.getChartType(returnCode);
            this.invertedAxis = chartTypeEE == 'V';
            final HashMap<Float, String> xLabelsByValue = new HashMap<Float, String>();
            final int[] returnCodes4 = dataProvider.getReturnCodes(cRC);
            final int returnCodesCount5 = returnCodes4.length;
            //iterate all return codes selected in the view
            final ArrayList<ChartDataPoint> movGraphValues = new ArrayList<>();
            final ArrayList<Integer> barDataSets = new ArrayList<>();
            // These are overwritten on every pass of the loop below, so axis setup after the loop
            // uses the last return code's indexes and ranges. With no return codes they stay 0 and
            // null.
            byte xDataType = (byte) 0;
            Float xMaxValue = null;
            Float xMinValue = null;
            int minMaxAxis = 0;
            Float minValue = null;
            Float maxValue = null;
            int xDataIndex = 0;
            // The loop index j is recorded once in barDataSets and passed into every
            // ChartDataPoint made for this code.
            for (int j = 0; j < returnCodesCount5; j++) {
                barDataSets.add(j);
                final int returnCode6 = returnCodes4[j];
                final byte groupRowId7 = dataProvider.getGroupRow(returnCode6);
                xDataIndex = dataProvider.getXAxisIndex(cRC);
                xDataType = dataProvider.getDataType(xDataIndex);
                minMaxAxis = dataProvider.getYAxisIndex(groupRowId7);
                byte valuesDataTypes = dataProvider.getDataType(minMaxAxis);
                minValue = dataProvider.getMinValue(minMaxAxis);
                maxValue = dataProvider.getMaxValue(minMaxAxis);
                xMinValue = dataProvider.getMinValue(xDataIndex);
                xMaxValue = dataProvider.getMaxValue(xDataIndex);
                addBarEntries(yValues, xLabelsByValue, valuesDataTypes, xDataType, movGraphValues, j, groupRowId7, returnCode6);
            }
            BarData data = buildData(this.invertedAxis, barDataSets, movGraphValues);
            // This width applies to a single series; configureGroupedBars replaces it when bars
            // are grouped.
            data.setBarWidth(0.9f); // set custom bar width
            setupXAxis(xLabelsByValue, xDataIndex, xDataType, xMinValue, xMaxValue);
            setupYAxis(minMaxAxis, minValue, maxValue, yValues);
            chart.setData(data);
            setupLegend(cRC);
            this.container.setLabels(this.dataProvider, chart, xDataIndex, minMaxAxis, -1, 12f, displayMode);
            // This runs after setData because groupBars repositions the entries of the chart's
            // current bar data.
            configureGroupedBars(returnCodes4, returnCodesCount5, data);
            chart.invalidate();
            isBlendable();
        } catch (Exception e) {
            Log.e("NexaCharts", Log.getStackTraceString(e));
        }
    }

    /**
     * Places one bar per return code side by side so that each group fills exactly one x unit.
     * With 2 codes, barWidth = 0.8 / 2 = 0.4 and gg = 2 * (0.03 + 0.4) = 0.86. groupBars then gets
     * a group space of 1 - 0.86 = 0.14 and a bar space of 0.03, so 2 * (0.4 + 0.03) + 0.14 = 1.
     * Nothing changes for a single code or an inverted axis.
     */
    public final void configureGroupedBars(final int[] returnCodes4, final int returnCodesCount5, final BarData data) {
        final AxisBase xAxis = chart.getXAxis();
        if (returnCodes4.length > 1 && !this.invertedAxis) {
            final float groupSpace = 0.03f;
            final float barWidth = 0.8f / returnCodesCount5;
            // specify the width each bar should have
            xAxis.setCenterAxisLabels(true);
            data.setBarWidth(barWidth);
            final int groupCount = returnCodesCount5;
            final float groupsCount4 = groupCount;
            final int startAt = 0;
            xAxis.setAxisMinimum(startAt);
            final float gg = groupsCount4 * (groupSpace + barWidth);
            // The axis ends at the entry count of the first data set, so one-unit groups starting
            // at 0 fill it exactly.
            final float size2 = data.getDataSets().get(0).getEntryCount();
            xAxis.setAxisMaximum(size2);
            ((BarChart) chart).groupBars(startAt, 1f - gg, groupSpace);
        }
    }

    /**
     * Adds one ChartDataPoint, one x label and one y value per group row. The point's text is the
     * optional comment on its own line, followed by (x : y) formatted with the axis data types.
     */
    public final void addBarEntries(final List<Float> yValues, final HashMap<Float, String> xLabelsByValue, final byte valuesDataTypes, final byte xDataType, final ArrayList<ChartDataPoint> movGraphValues, final int j, final byte groupRowId7, final int returnCode6) {
        final int color = dataProvider.getColor(returnCode6);
        final String returnCodeLabel = dataProvider.getLabel(returnCode6);
        final int[] groupRows3 = dataProvider.getGroupRows(groupRowId7);
        final int valueRowCount13 = groupRows3.length;
        for (int k = 0; k < valueRowCount13; k++) {
            final int valueRowId14 = groupRows3[k];

            String xVal = dataProvider.getLabel(valueRowId14);
            final String valType = dataProvider.getValue(valueRowId14);
            final String comment = dataProvider.getComment(valueRowId14);
            final String valueX = dataProvider.getDisplayValue(dataType, xVal);
            final String valueXFormated = formatValue(valueX, xDataType);
            final String valueYFormatted = formatValue(valType, valuesDataTypes);
            String description = StringUtils2.isEmpty(comment) ? "" : StringUtils2.concat(comment, "\n");
            description += "(" + valueXFormated + " : " + valueYFormatted + ")";

            // With x data type 3, the row position k becomes the x value. Otherwise the label must
            // parse as a float, or Float.valueOf throws and the constructor's catch logs it.
            if (xDataType == 3) {
                xVal = k + "";
            }
            final Float xFloat = Float.valueOf(xVal);
            // A repeated x value replaces the label stored for it earlier.
            xLabelsByValue.put(xFloat, valueX);
            yValues.add(Float.valueOf(valType));
            final ChartDataPoint addPoint = new ChartDataPoint(xFloat, Float.valueOf(valType), j, color, returnCodeLabel, description);
            movGraphValues.add(addPoint);
        }
    }

    @Override
    public boolean usesLimitLines() {
        return true;
    }
}
