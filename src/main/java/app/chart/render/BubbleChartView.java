package app.chart.render;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BubbleChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BubbleData;
import com.github.mikephil.charting.data.BubbleDataSet;
import com.github.mikephil.charting.data.BubbleEntry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import image.header.view.ViewFactory;
import app.ui.input.ViewStyles;

/**
 * Builds a bubble chart with one data set per index from getDataSetIndices. Each entry's x comes
 * from its label's position or from its numeric label, y comes from its value, and its size from
 * the model's maximum for that entry.
 */
public class BubbleChartView extends BaseChartView {
    /**
     * Constructor.
     *
     * @param context        Application context.
     * @param topLevelIndex  Level index of the bubble chart.
     * @param model          The chart model.
     * @param useContentType Passed on to the base chart view.
     */
    public BubbleChartView(Context context,
                           int topLevelIndex,
                           app.model.element.TableElement model,
                           int useContentType) {
        super(context,
              topLevelIndex,
              model,
              useContentType);

        // This list will contain all values of the y-axis.
        ArrayList<Float> yValues = new ArrayList<Float>();
        // The limit values per axis.
        Float maxXValue = null;
        Float maxYValue = null;
        Float minXValue = null;
        Float minYValue = null;
        // The x values and their labels.
        HashMap<Float, String> xLabels = new HashMap<Float, String>();
        // The index of the x-axis data.
        int dCK = 0;

        // Get the level index of the chart data.
        byte levelIndex = model.getLevelIndex(topLevelIndex);

        // Get the data which will be placed in the bubble chart.
        BubbleDataSet bubbleDataSet;
        ArrayList<BubbleEntry> yValueArray;
        String entryLabel;
        // Element kind for categorical x data, whose entries are placed at their label's position
        // instead of at a parsed number.
        final byte LABEL = 3;
        String entryDescription;
        Float currentX;
        Float currentY;
        chart = new BubbleChart(getContext());
        chart.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ((BubbleChart) chart).setDrawGridBackground(false);
        chart.setTouchEnabled(true);
        ((BubbleChart) chart).setDragEnabled(true);
        ((BubbleChart) chart).setScaleEnabled(true);
        ((BubbleChart) chart).setPinchZoom(true);
        ((BubbleChart) chart).getAxisRight().setEnabled(false);
        ((BubbleChart) chart).setDoubleTapToZoomEnabled(false);

        // The labels used to place categorical x values.
        ArrayList<String> shownLabels = model.getShownLabels(levelIndex);
        // Get the data sets of the bubble chart.
        int[] dataSetIndices = model.getDataSetIndices(levelIndex);
        BubbleData bubbleData = new BubbleData();
        byte dataSetIndex;
        int dataSetColor;
        String dataSetName;

        LargeValueFormatter formatter = new LargeValueFormatter();
        bubbleData.setValueFormatter(formatter);
        bubbleData.setValueTypeface(ViewStyles.getDefaultTypeface());
        bubbleData.setValueTextColor(Color.TRANSPARENT);
        bubbleData.setHighlightCircleWidth(1.5f);

        model.getContentBreaks(levelIndex);

        // Get all tuples of both axes and insert them into the bubble chart.
        String currentXStringRepresentation;
        int idx = 0;
        byte elementKind = 0;
        // The axis limits, dCK, elementKind and idx are overwritten for every data set, so the
        // axes and the y formatter end up with the last data set's values. With no data sets the
        // limits stay null and idx stays 0.
        for (int shownLabelIndex : dataSetIndices) {
            dataSetColor = model.getDataSetColor(shownLabelIndex);

            dataSetName = model.getLabel(shownLabelIndex);
            dataSetIndex = model.getDataSetIndex(shownLabelIndex);
            // Read out the index of the x-axis data.
            dCK = model.getXAxisIndex(levelIndex);
            // Get the kind of the x-axis data.
            elementKind = model.getElementKind(dCK);
            // Get the index of the y-axis data.
            idx = model.getYAxisIndex(dataSetIndex);
            model.getElementKind(idx);
            // Get the limit values of both axes.
            minYValue = model.getMinValue(idx);
            maxYValue = model.getMaxValue(idx);
            minXValue = model.getMinValue(dCK);
            maxXValue = model.getMaxValue(dCK);
            // Get the entries of the data set and insert the pairs of coordinates.
            int[] entries = model.getEntryIndices(dataSetIndex);
            yValueArray = new ArrayList<BubbleEntry>();

            for (int thirdValueIndex : entries) {
                entryLabel = model.getLabel(thirdValueIndex);
                String currentYString = model.getValue(thirdValueIndex);
                entryDescription = model.getDescription(thirdValueIndex);
                // Show the actual data label in the x-axis if necessary.
                currentXStringRepresentation = model.getDisplayLabel(levelIndex,
                                                                     entryLabel);
                // This is -1 when the display label is not among the shown labels, which puts a
                // categorical entry at x = -1.
                int currentLabelIndex = shownLabels.indexOf(currentXStringRepresentation);
                // Categorical data is placed at the position of its label.
                if (elementKind == LABEL) {
                    currentX = Float.valueOf(currentLabelIndex);
                } else {
                    // Throws NumberFormatException when a non-categorical label does not parse as
                    // a number.
                    currentX = Float.valueOf(entryLabel);
                }
                // Entries that share an x value share one label, and the last one written wins.
                xLabels.put(currentX,
                            currentXStringRepresentation);
                // The bubble size.
                float value = model.getMaxValue(thirdValueIndex);
                // Throws NumberFormatException when the value does not parse as a number.
                currentY = Float.valueOf(currentYString);
                yValueArray.add(new BubbleEntry(currentX.floatValue(),
                                                currentY.floatValue(),
                                                value,
                                                entryDescription));
                yValues.add(currentY);

            }
            // The chart library's x lookups expect a data set's entries in ascending x order.
            ViewFactory.sortEntries(yValueArray);
            bubbleDataSet = new BubbleDataSet(yValueArray,
                                              dataSetName);
            // Bubble sizes are used as given rather than scaled against the largest bubble in the
            // set.
            bubbleDataSet.setNormalizeSizeEnabled(false);
            // Values are drawn, but in transparent text on the data and on each set, so no value
            // labels are visible.
            bubbleDataSet.setDrawValues(true);
            bubbleDataSet.setValueTextColor(Color.TRANSPARENT);
            bubbleDataSet.setColor(dataSetColor);
            bubbleDataSet.setDrawIcons(false);
            bubbleData.addDataSet(bubbleDataSet);
        }

        chart.setData(bubbleData);

        // Setup the legend for the bubble chart.
        setupLegend(levelIndex);

        // Setup the xAxis labels and its limits.
        setupXAxis(xLabels,
                   dCK,
                   elementKind,
                   minXValue,
                   maxXValue);

        // Get the smallest y value.
        Collections.sort(yValues);
        // Stays zero when no data set has any entry.
        float minValueY = yValues.isEmpty() ? 0.0f : yValues.get(0);

        // The left axis is the only y-axis shown, because the right one is disabled above.
        YAxis rightAxis = ((BubbleChart) chart).getAxisLeft();
        rightAxis.setTypeface(ViewStyles.getDefaultTypeface());

        rightAxis.setDrawGridLines(false);

        // Align the first entry of the y-Axis with the x-Axis.
        rightAxis.setDrawTopYLabelEntry(true);
        rightAxis.setYOffset(0.0f);
        rightAxis.setAxisLineWidth(1f);

        // The axis starts at zero unless some value is negative. A model limit below may replace
        // this minimum.
        if (minValueY < 0) {
            rightAxis.setAxisMinimum(minValueY);
        } else {
            rightAxis.setAxisMinimum(0.0f);
        }

        // Use the limit values of the y-axis unless they are the replacement values for infinity.
        if (minYValue != null && minYValue.floatValue() != -1.0737418E09F) {
            // The limits are matched by exact float equality, so only these exact values count as
            // unbounded.
            rightAxis.setAxisMinimum(minYValue);
        }
        if (maxYValue != null && maxYValue.floatValue() != 1.0737418E09F) {
            rightAxis.setAxisMaximum(maxYValue);
        }
        // Uses idx from the last data set, so every y label is formatted as that series.
        rightAxis.setValueFormatter(new AxisLabelFormatter(this,
                                                           model,
                                                           idx));

        isBlendable();
    }


    @Override
    public boolean usesLimitLines() {
        return false;
    }
}
