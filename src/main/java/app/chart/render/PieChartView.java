/*
 * Builds a pie chart, or one with a hole, in which each return code of the chart group becomes a
 * PieDataSet whose slices are the code's group rows. Slice colours come from getColor for each
 * row, and value text colours come from each row's orientation colour. After the sets are added,
 * the constructor applies the data style, legend and a percent formatter, and it catches and logs
 * any exception during setup.
 */
package app.chart.render;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import image.header.view.ViewFactory;
import app.layout.style.Orientation;
import app.model.element.TableElement;
import app.ui.input.ViewStyles;
import image.header.StringUtils2;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zenlaro.client.android.ui.charts.MovPieEntry;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class PieChartView extends BaseChartView {
    public PieChartView(final Context context, final int returnCode, final TableElement dataProvider, final int key) {
        super(context, returnCode, dataProvider, key);
        new Hashtable<>();
        try {
            chart = new PieChart(getContext());
            ((PieChart) chart).setRotationAngle(-90);
            ((PieChart) chart).setRotationEnabled(false);
            ((PieChart) chart).setHighlightPerTapEnabled(true);
            ((PieChart) chart).setUsePercentValues(true);
            ((PieChart) chart).setEntryLabelTypeface(ViewStyles.getDefaultTypeface());
            ((PieChart) chart).highlightValues(null);
            ((PieChart) chart).setDrawHoleEnabled(false);
            ((PieChart) chart).setDrawEntryLabels(false);
            byte cRC = dataProvider.getChartGroup(returnCode);
            final int[] returnCodes4 = dataProvider.getReturnCodes(cRC);
            final int m = returnCodes4.length;
            // Overwritten for each return code, so the transparent hole is drawn only when the
            // last code's chart type is 89.
            boolean isAllPropsDoughnut = false;
            // iterate all return codes selected in the view
            PieData chartData = new PieData();
            // Recreated for each return code, so only the last code's colours reach
            // setValueTextColors.
            ArrayList<Integer> valueColors = null;
            // Holds the orientation of the last row read, or null when no rows exist, and is
            // passed to applyDataStyle.
            Orientation returnCodeEntry = null;
            for (int i = 0; i < m; i++) {
                final int returnCode6 = returnCodes4[i];
                final byte groupRowId7 = dataProvider.getGroupRow(returnCode6);
                String groupmainLabel = dataProvider.getLabel(returnCode6);
                final int[] returnCodes9 = dataProvider.getGroupRows(groupRowId7);
                final int length10 = returnCodes9.length;
                final ArrayList<PieEntry> yValues = new ArrayList<PieEntry>();
                final ArrayList<Integer> colors = new ArrayList<Integer>();
                valueColors = new ArrayList<Integer>();
                for (int k = 0; k < length10; k++) {
                    final int returnCode14 = returnCodes9[k];
                    final String valueType = dataProvider.getValue(returnCode14);
                    String comment = dataProvider.getComment(returnCode14);
                    final int color = dataProvider.getColor(returnCode14);
                    returnCodeEntry = dataProvider.getOrientation(returnCode14);
                    valueColors.add(returnCodeEntry.color);
                    // The row comment serves as both the entry's label and its data. The value
                    // string must parse as a float or setup ends in the catch.
                    final PieEntry pieEntry = new MovPieEntry(Float.valueOf(valueType), comment, comment);
                    yValues.add(pieEntry);
                    colors.add(color);
                }
                ViewFactory.prepareEntries(yValues);
                final PieDataSet dataSet = new PieDataSet(yValues, groupmainLabel);
                dataSet.setLabel(groupmainLabel);
                dataSet.setDrawIcons(false);
                dataSet.setSliceSpace(3f);
                dataSet.setSelectionShift(5f);
                dataSet.setColors(colors);
                chartData.addDataSet(dataSet);
                isAllPropsDoughnut = (dataProvider.getChartType(returnCode6) == 89) ? true : false;
            }
            if (isAllPropsDoughnut) {
                ((PieChart) chart).setDrawHoleEnabled(true);
                ((PieChart) chart).setHoleColor(Color.TRANSPARENT);
            }
            chartData.setValueTextColors(valueColors);
            applyDataStyle(chartData, returnCodeEntry);
            chart.setData(chartData);
            setupLegend(cRC);
            // Installed after setData because the formatter attaches to the chart's current data.
            setValueFormatter(true);
            ((PieChart) chart).setTransparentCircleAlpha(0);
            isBlendable();
        } catch (Exception e) {
            Log.e("NexaCharts", Log.getStackTraceString(e));
        }
    }

    /**
     * With percent values enabled, value arrives as a share of the set total and is printed with
     * one decimal and grouping: 33.333 becomes "33.3 %". The text is also written into the entry's
     * label, which relies on every entry being a MovPieEntry as built in the constructor.
     */
    private void setValueFormatter(final boolean showPercent) {
        chart.getData().setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                final DecimalFormat df = new DecimalFormat("###,###,##0.0");
                String formattedValue = df.format(value);
                if (showPercent) {
                    formattedValue = StringUtils2.concat(formattedValue, " %");
                }
                ((MovPieEntry) entry).label = formattedValue;
                return formattedValue;
            }
        });
    }

    @Override
    public boolean usesLimitLines() {
        return false;
    }
}
