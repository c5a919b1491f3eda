package app.chart.render;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.zenlaro.client.android.muve.street.app.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import app.connect.SplashScreenConfig;
import app.layout.style.Orientation;
import app.model.element.TableElement;
import app.ui.input.ViewStyles;
import app.ui.widget.TextSizes;
import app.ui.widget.WidgetDimens;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

/**
 * Abstract chart containing common data for creating all chart types and properties needed for generic chart layout
 * along with methods for building data entries, label filtering and styling.<br>
 * Chart content depends on the chart type. Therefore appropriate chart needs to be created and layouted directly,
 * using methods of instantiating particular chart type. After initializing and configuring chart object it can
 * be used for creating view by calling {@link BaseChartView#isBlendable}<br>
 */
public abstract class BaseChartView extends LinearLayout {

    public TableElement dataProvider;
    public Chart chart;
    public Legend legend;
    public byte dataType;
    public int chartIndex;
    /**
     * Indices into labels that filterLabel lets through; only setupXAxis fills it.
     */
    public List<Integer> visibleIndices = new ArrayList<>();
    public List<String> labels;
    public LinearLayout chartLayout;
    public LinearLayout titleLayout;
    public final int displayMode;
    /**
     * Starts true so the first size change schedules redrawTask. Legend or data styling and
     * configuration changes set it again.
     */
    public boolean needsRedraw = true;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so this view must be
     * created on a thread that has one, normally the main thread.
     */
    public Handler handler = new Handler();
    public ChartLabelView container;

    // sets the new chart size and the background color
    public Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            // Cleared before resizing, so afterwards only a width change schedules this task again
            // until something sets the flag. The measured size is read when the task runs, not
            // when it was posted.
            needsRedraw = false;
            updateChartSize(BaseChartView.this, getMeasuredWidth(), getMeasuredHeight());

            if (dataProvider.hasBackgroundColor(chartIndex)) {
                int color = dataProvider.getBackgroundColor(chartIndex);
                chartLayout.setBackgroundColor(color);

                // Children become transparent so the chart layout's background shows through them.
                // This happens only when a background color is defined.
                for (int i = 0; i < chartLayout.getChildCount(); i++) {
                    chartLayout.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    };

    /**
     * Constructs {@code ChartView} and add basic views for creating linear layout of the chart.
     *
     * @param context     context to create views
     * @param chartIndex  index of the current chart
     * @param dataProvider element containing chart data
     * @param displayMode display mode of the chart
     */
    public BaseChartView(Context context, int chartIndex, TableElement dataProvider, int displayMode) {
        super(context);
        this.displayMode = displayMode;
        this.dataProvider = dataProvider;
        this.container = new ChartLabelView(context);
        container.setOrientation(VERTICAL);
        this.chartIndex = chartIndex;
        dataType = dataProvider.getChartGroup(chartIndex);
        ArrayList<String> tempLabels = new ArrayList<>();
        // A failure reading labels is logged and leaves labels as an empty list.
        try {
            tempLabels = dataProvider.getLabels(dataType);
        } catch (Exception e) {
            Log.e("ZenlaroCharts", Log.getStackTraceString(e));
        }
        labels = tempLabels;
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        needsRedraw = true;

        // prepare layouts for title, subtitle and chart
        chartLayout = new LinearLayout(getContext());
        chartLayout.setContentDescription("MainChartLayout");
        chartLayout.setOrientation(VERTICAL);
        image.header.StringUtils2.setSizeParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, chartLayout);
        chartLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(chartLayout);
        titleLayout = new LinearLayout(getContext());
        titleLayout.setOrientation(VERTICAL);
        titleLayout.setPadding(0, WidgetDimens.paddingXLarge, 0, 0);

        // create and add the title if one was specified
        String theTitle = dataProvider.getTitle(chartIndex);

        // Blank or missing titles add no view.
        if (!StringUtils2.isBlank(theTitle)) {
            Orientation titleStyle = dataProvider.getTitleStyle(chartIndex);
            TextView titleView = new TextView(getContext());
            titleView.setText(theTitle);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            titleView.setTypeface(ViewStyles.getDefaultTypeface());
            ViewStyles.styleTextColor(titleView, titleStyle, titleStyle.color);
            titleLayout.addView(titleView);
        }

        // create and add the subtitle if one was specified
        String theSubtitle = this.dataProvider.getSubtitle(chartIndex);

        if (!StringUtils2.isBlank(theSubtitle)) {
            Orientation subtitleStyle = this.dataProvider.getSubtitleStyle(chartIndex);
            TextView subtitleView = new TextView(getContext());
            subtitleView.setText(theSubtitle);
            subtitleView.setGravity(Gravity.CENTER_HORIZONTAL);
            subtitleView.setTypeface(ViewStyles.getDefaultTypeface());
            ViewStyles.styleTextColor(subtitleView, subtitleStyle, subtitleStyle.color);
            titleLayout.addView(subtitleView);
        }

        // add title layout to chart layout before chart view itself
        chartLayout.addView(titleLayout);
        // hide layouts until creating and layouting is finished
        setVisibility(INVISIBLE);
        // set align type of the new view chart
        setChartAlignment(chartIndex);
    }

    /**
     * Updates size of the chart considering specified horizontal and vertical proportion
     * of the screen and optional title and subtitle.
     *
     * @param chartView BaseChartView the chart to work with
     * @param width     initial width for the chart
     * @param height    initial height for the chart
     */
    public static void updateChartSize(BaseChartView chartView, int width, int height) {
        // Worked example: width 1000 at width level 3 gives 666. Height 1200 at height level 4
        // gives 900, and a 100 px title with 10 px top and bottom margins leaves 780.
        int screenHeight = chartView.dataProvider.usesScreenHeight() ? chartView.getScreenHeight() : height;
        int adaptedWidth = chartView.scaleForLevel(chartView.dataProvider.getWidthLevel(), width);
        int adaptedHeight = chartView.scaleForLevel(chartView.dataProvider.getHeightLevel(), screenHeight);
        int titleSize = chartView.titleLayout != null ? chartView.titleLayout.getMeasuredHeight() : 0;
        int leftPadding = 0;
        int rightPadding = 0;
        int topPadding = 0;
        int bottomPadding = 0;
        int leftMargin = 0;
        int rightMargin = 0;
        int topMargin = 0;
        int bottomMargin = 0;

        if (chartView.container != null) {
            // Container params are null until isBlendable adds the container to chartLayout. After
            // that they are LinearLayout params, which extend MarginLayoutParams, so the cast
            // holds.
            ViewGroup.MarginLayoutParams itemParams = (ViewGroup.MarginLayoutParams) chartView.container.getLayoutParams();

            if (itemParams != null) {
                // Negative margins count as 0 so they cannot enlarge the chart.
                leftMargin = itemParams.leftMargin < 0 ? 0 : itemParams.leftMargin;
                topMargin = itemParams.topMargin < 0 ? 0 : itemParams.topMargin;
                rightMargin = itemParams.rightMargin < 0 ? 0 : itemParams.rightMargin;
                bottomMargin = itemParams.bottomMargin < 0 ? 0 : itemParams.bottomMargin;
            }
        }
        int chartWidth = adaptedWidth - leftPadding - rightPadding - leftMargin - rightMargin;
        int chartHeight = adaptedHeight - topPadding - bottomPadding - topMargin - bottomMargin;

        // The title layout's measured height includes its top padding, so it is subtracted even
        // when no title or subtitle was added.
        if (titleSize > 0) {
            chartHeight -= titleSize;
        }
        // adjust the chart size and show it
        chartView.setChartSize(new Rect(0, 0, chartWidth, chartHeight));
    }

    /**
     * Returns height of the screen in pixels.
     */
    private int getScreenHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Gets the align type of the chart from the data provider and sets it to this view.
     *
     * @param chartIndex index of the current chart
     */
    private void setChartAlignment(int chartIndex) {
        byte hAlign = dataProvider.getHorizontalAlign(chartIndex);
        byte vAlign = dataProvider.getVerticalAlign(chartIndex);
        int horizontalGravity;
        int verticalGravity;

        // 1 selects right, 2 center, and any other value left.
        switch (hAlign) {
            case 1:
                horizontalGravity = Gravity.RIGHT;
                break;
            case 2:
                horizontalGravity = Gravity.CENTER;
                break;
            default:
                horizontalGravity = Gravity.LEFT;
                break;
        }
        switch (vAlign) {
            case 1:
                verticalGravity = Gravity.RIGHT;
                break;
            case 2:
                verticalGravity = Gravity.CENTER;
                break;
            default:
                verticalGravity = Gravity.LEFT;
                break;
        }
        setHorizontalGravity(horizontalGravity);
        setVerticalGravity(verticalGravity);
    }

    /**
     * Sets specified size to the chart and make whole view visible.
     *
     * @param rect rectangle specifying width and height
     */
    private void setChartSize(Rect rect) {
        LayoutParams augs = new LayoutParams(rect.width(), rect.height());
        augs.gravity = Gravity.CENTER_HORIZONTAL;

        // A null chart is skipped, but the view is made visible in either case.
        if (chart != null) {
            chart.setLayoutParams(augs);
        }
        setVisibility(VISIBLE);
    }

    /**
     * Creates {@code BarData} object from specified list of chart entries. When using non-stacked bars creates
     * group of data sets containing one entry for each stack, otherwise creates one data set with multiple stacks.
     *
     * @param stacked    whether the data entries should be rendered as stacked bars
     * @param stackID    indices indicating groups of stacked bars or colors of non-stacked bars
     * @param dataPoints list of active entries
     * @return generated data
     */
    public BarData buildData(boolean stacked, List<Integer> stackID, ArrayList<ChartDataPoint> dataPoints) {
        BarData dataX;

        if (stacked) {
            ViewFactory.sortPoints(dataPoints);
            int groupCount = stackID.size();
            ArrayList<BarEntry> valueList = new ArrayList<>();
            float[] values = new float[groupCount];
            float[] xLabel = new float[groupCount];
            String[] legendLabels = new String[groupCount];
            int[] colors = new int[groupCount];
            String[] groupLabels = new String[groupCount];
            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            int counter = 0;

            for (int i = 0; i < dataPoints.size(); i++) {
                ChartDataPoint entry = dataPoints.get(i);
                float xVal = entry.x;
                float value = entry.y;
                int color = entry.color;
                String groupLabel = entry.label;
                String stackLabel = entry.stackLabel;

                // Points are consumed in runs of groupCount, one run per stack, in the order
                // sortPoints leaves them. With groupCount 3 and 7 points, runs 0-2 and 3-5 become
                // entries and point 6 is never added.
                if (counter >= groupCount) {
                    break;
                }
                // colors and groupLabels are never reset, so after the loop they hold the values
                // of the last complete stack, which setColors and setStackLabels then use.
                colors[counter] = color;
                values[counter] = value;
                xLabel[counter] = xVal;
                legendLabels[counter] = stackLabel;
                groupLabels[counter] = groupLabel;

                // last entry in this stack
                if (counter == groupCount - 1) {
                    // A stack's x comes from its last point. Fresh arrays are allocated afterwards
                    // so no later stack writes into arrays already passed to a BarEntry.
                    BarEntry newEntry = new BarEntry(xLabel[counter], values, legendLabels);
                    valueList.add(newEntry);
                    counter = 0;
                    // reinitialize the entries for the next stack
                    values = new float[groupCount];
                    xLabel = new float[groupCount];
                    legendLabels = new String[groupCount];
                } else {
                    counter++;
                }
            }
            BarDataSet set = new BarDataSet(valueList, "");
            set.setAxisDependency(YAxis.AxisDependency.LEFT);

            // stackID must not be empty: with groupCount 0 the loop stops at once and
            // groupLabels[0] is read out of bounds. With a single group its label names the set
            // instead of stack labels.
            if (groupCount > 1) {
                set.setStackLabels(groupLabels);
            } else {
                set.setLabel(groupLabels[0]);
            }
            set.setColors(colors);
            set.setDrawValues(true);
            // no color for values
            set.setValueTextColor(Color.TRANSPARENT);
            dataSets.add(set);
            dataX = new BarData(dataSets);
        } else {
            Collections.sort(dataPoints, new IndexValueComparator());
            int dataSetCount = stackID.size();
            ArrayList<BarEntry> valueList = new ArrayList<>();
            dataX = new BarData();

            // One data set per stackID entry, holding every point whose stackIndex matches; points
            // with an index not in stackID are left out. Label and color come from the last
            // matching point, so a set with no match gets an empty label and color 0.
            for (int j = 0; j < dataSetCount; j++) {
                int dataSetIndex = stackID.get(j);
                String dataSetLabel = "";
                int ownColor = 0;

                for (int x = 0; x < dataPoints.size(); x++) {
                    ChartDataPoint entry = dataPoints.get(x);

                    if (entry.stackIndex == dataSetIndex) {
                        float xValue = entry.x;
                        float yValue = entry.y;
                        int color = entry.color;
                        String label = entry.label; // label of the data set
                        String stackLabel = entry.stackLabel;

                        dataSetLabel = label;
                        ownColor = color;
                        BarEntry valueEntry = new BarEntry(xValue, yValue, stackLabel);
                        valueList.add(valueEntry);
                    }
                }
                ArrayList<BarEntry> sortedEntries = new ArrayList<>();
                BarDataSet dataSet = new BarDataSet(sortedEntries, dataSetLabel);

                // addEntryOrdered places each entry by its x, so the set ends up ordered by x
                // whatever order the comparator left.
                for (int i = 0; i < valueList.size(); i++) {
                    dataSet.addEntryOrdered(valueList.get(i));
                }
                dataSet.setDrawValues(true);
                dataSet.setColor(ownColor);
                dataX.addDataSet(dataSet);
                // Reset per data set so entries of one set do not carry into the next.
                valueList = new ArrayList<>();
            }
        }
        // set large number formatter to all charts
        dataX.setValueFormatter(new LargeValueFormatter());
        dataX.setValueTypeface(ViewStyles.getDefaultTypeface());
        dataX.setDrawValues(true);
        // no color for values
        dataX.setValueTextColor(Color.TRANSPARENT);
        return dataX;
    }

    /**
     * Filters labels for x-axis specifying whether they should be displayed or not.
     *
     * @param s label to display
     * @return empty string when label should not be displayed or the label itself otherwise
     */
    public String filterLabel(String s) {

        // With one or no visible indices nothing is filtered. The lookup is by text, so duplicate
        // labels share the index of their first occurrence.
        if (visibleIndices.size() > 1) {
            int labelIndex = labels.indexOf(s);

            if (!visibleIndices.contains(labelIndex)) {
                s = "";
            }
        }
        return s;
    }

    /**
     * Levels 0 to 4 give 1/4, 1/3, 1/2, 2/3 and 3/4 of size, and any other level keeps the full
     * size. For 900 this gives 225, 300, 450, 600 and 675. Integer division truncates, and 2/3 and
     * 3/4 multiply first.
     */
    public int scaleForLevel(byte level, int size) {
        switch (level) {
            case 0:
                return size / 4;
            case 1:
                return size / 3;
            case 2:
                return size / 2;
            case 3:
                return (size * 2) / 3;
            case 4:
                return (size * 3) / 4;
        }
        return size;
    }

    /**
     * Formats value according to the format type.
     *
     * @param value value string to format
     * @param type  type of the format
     * @return formatted value
     */
    public String formatValue(String value, byte type) {

        // Types 0 and 2 parse value as a double, so a non-numeric string throws
        // NumberFormatException. The pattern groups thousands and keeps at most one decimal with
        // the default locale's symbols, so 1234.56 becomes 1,234.6, plus B for type 2. Other types
        // return value unchanged.
        if (type == 2) {
            DecimalFormat formatter = new DecimalFormat("#,##0.#");
            BigDecimal dValue = new BigDecimal(Double.valueOf(value));
            String formattedValue = formatter.format(dValue);
            value = formattedValue + "B";
        } else if (type == 1) {
            value = image.header.StringUtils2.appendSuffix(value, "ms"); // append milli seconds
        } else if (type == 0) {
            DecimalFormat formatter = new DecimalFormat("#,##0.#");
            BigDecimal dValue = new BigDecimal(Double.valueOf(value));
            value = formatter.format(dValue);
        }
        return value;
    }

    /**
     * Adds the chart with a marker to the chart layout and places an invisible click view for each entry.
     */
    public void isBlendable() {
        // chart must be set and already hold data: it is added to the layout here and its data
        // sets are read below.
        LinearLayout centerWrapper = new LinearLayout(getContext());
        centerWrapper.addView(chart);

        RelativeLayout relLayout = new RelativeLayout(getContext());
        ViewGroup.LayoutParams rlParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relLayout.setLayoutParams(rlParams);
        relLayout.addView(centerWrapper);
        container.addView(relLayout);
        // add a marker for data when clicking on a bar or bubble
        MarkerView marker = new ChartMarkerView(getContext(), R.layout.chart_marker_view);
        marker.setChartView(chart);
        chart.setMarker(marker);
        // only marker shall be displayed for data
        chart.getDescription().setEnabled(false);
        container.setContentDescription("CHARTLAYOUT");
        chartLayout.addView(container);
        Context context = getContext();
        Chart localMainChart = chart;
        Hashtable<Entry, View> entryViews = new Hashtable<>();
        // get the data
        ChartData<?> forDataSetWithLineLabel = localMainChart.getData();
        List<?> dataSets = forDataSetWithLineLabel.getDataSets();

        // Each entry gets a 10x10 transparent click view keyed by its Entry. The map goes to the
        // type-specific value renderer, and chart types other than these four keep their renderer.
        for (int i = 0; i < dataSets.size(); ++i) {
            DataSet set = ((DataSet) dataSets.get(i));
            for (int j = 0; j < set.getEntryCount(); ++j) {
                Object data = set.getEntryForIndex(j);
                // create a invisible view to place at the points and handle click events
                Context localContext = context;
                View transparentView = new View(localContext);
                transparentView.setLayoutParams(new ViewGroup.LayoutParams(10, 10)); // layout width and height

                transparentView.setBackgroundColor(Color.TRANSPARENT);
                // Set and entry indices are joined without a separator. For example, set 1 with
                // entry 12 gives ViewId112.
                transparentView.setContentDescription("ViewId" + i + j);
                transparentView.setOnClickListener(new HighlightClickListener(transparentView, (Entry) data, localMainChart));
                entryViews.put((Entry) data, transparentView);
                relLayout.addView(transparentView);
            }
            if (localMainChart instanceof PieChart) {
                localMainChart.setRenderer(new PieValueRenderer((PieChart) localMainChart, localMainChart.getAnimator(), localMainChart.getViewPortHandler(), entryViews));
            } else if (localMainChart instanceof BarChart) {
                localMainChart.setRenderer(new BarValueRenderer((BarChart) localMainChart, localMainChart.getAnimator(), localMainChart.getViewPortHandler(), entryViews));
            } else if (localMainChart instanceof LineChart) {
                localMainChart.setRenderer(new LineValueRenderer((LineChart) localMainChart, localMainChart.getAnimator(), localMainChart.getViewPortHandler(), entryViews));
            } else if (localMainChart instanceof CombinedChart) {
                CombinedValueRenderer cc = new CombinedValueRenderer((CombinedChart) localMainChart, localMainChart.getAnimator(), localMainChart.getViewPortHandler());
                cc.tableSource = new ValueTableHolder(entryViews);
                localMainChart.setRenderer(cc);
            }
        }
    }

    /**
     * Gets legend of the chart and configures its properties.
     *
     * @param type of the data to get legend related properties from the data provider
     */
    public void setupLegend(byte type) {
        legend = chart.getLegend();

        if (legend != null) {
            // set style of the legend
            legend.setForm(Legend.LegendForm.SQUARE);
            legend.setWordWrapEnabled(true);
            // determine the legend position
            legend.setEnabled(dataProvider.isLegendEnabled(type));

            // Chart type 3 places the legend right of the chart; all other types place it below on
            // the left.
            if (dataProvider.getChartType(chartIndex) != 3) {
                legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
            } else {
                legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
            }
            Legend l = legend;
            Orientation legendStyle = dataProvider.getLegendStyle(type);

            if (legendStyle != null) {
                // Lets the next size change schedule redrawTask even when the width is unchanged.
                needsRedraw = true;

                // horizontal 1 is bold, 2 italic, 3 bold italic, and anything else normal. A
                // non-null TextSizes.typeface replaces the chosen style in every case.
                if (legendStyle.horizontal == 1) {
                    if (TextSizes.typeface != null) {
                        l.setTypeface(TextSizes.typeface);
                    } else {
                        l.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                } else if (legendStyle.horizontal == 2) {
                    if (TextSizes.typeface != null) {
                        l.setTypeface(TextSizes.typeface);
                    } else {
                        l.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                    }
                } else if (legendStyle.horizontal == 3) {
                    if (TextSizes.typeface != null) {
                        l.setTypeface(TextSizes.typeface);
                    } else {
                        l.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                    }
                } else {
                    if (TextSizes.typeface != null) {
                        l.setTypeface(TextSizes.typeface);
                    } else {
                        l.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }
                // Text size comes from the style's vertical value.
                l.setTextSize(SplashScreenConfig.getFontSize(legendStyle.vertical));
                l.setTextColor(legendStyle.color);
            }
        }
    }

    /**
     * Adds a {@code LimitLine} for each limit to specified axis.
     *
     * @param y axis to add limit lines
     */
    public void addLimitLines(YAxis y) {
        // add limit if the chart supports it
        if (y != null && usesLimitLines()) {
            TableElement row = dataProvider;
            // Limits are looked up by dataType, not chartIndex. Each limit needs a non-null style,
            // of which only the color is used; the typeface follows Orientation.current, and line
            // width 1.5 and text size 10 are fixed.
            int[] limits = row.getLimitIndices(dataType);
            for (int i = 0; i < limits.length; ++i) {
                int index = limits[i];
                LimitLine line = new LimitLine(row.getLimitValue(index));
                line.setLineColor(row.getLimitColor(index));
                line.setLineWidth(1.5f);
                line.setLabel(row.getLimitLabel(index));
                Orientation limitStyle = row.getLimitStyle(index);
                line.setTextColor(limitStyle.color);
                line.setTypeface(ViewStyles.createTypeface(Orientation.current));
                line.setTextSize(10);
                y.addLimitLine(line);
            }
        }
    }

    /**
     * Sets property for the chart x-axis such as line width, grid line, color of text and axis.
     *
     * @param labels label value map used for formatting labels of type 3
     * @param index  the current chart index
     * @param type   the chart type
     * @param min    chart axis min as a float. If set to -1.0737418E9, the chart will calculate it automatically.
     * @param max    chart axis max as a float. If set to 1.0737418E9, the chart will calculate it automatically.
     */
    public void setupXAxis(HashMap<Float, String> labels, final int index, final byte type, Float min, Float max) {
        XAxis x = chart.getXAxis();
        x.setAxisLineWidth(2);
        x.setTypeface(ViewStyles.createTypeface(Orientation.current));
        // no grid lines are supported
        x.setDrawGridLines(false);
        // place x-labels at the bottom instead of top
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        // set space on the x-axis on left and right to make data visible at the borders
        x.setSpaceMin(x.getSpaceMin() + .1f);
        x.setSpaceMax(x.getSpaceMax() + .1f);
        // get style of the axis
        Orientation style = dataProvider.getAxisStyle(index);
        // set color for line and labels of the axis
        x.setTextColor(style.color);
        x.setAxisLineColor(dataProvider.getAxisColor(index));

        if (type != 3) {
            // Bounds are applied only for types other than 3, and each is skipped when null or
            // equal to the marker value given in the parameter description. Type 3 instead steps
            // labels by whole units.
            if (min != null && min != -1.0737418E9F) {
                x.setAxisMinimum(min);
            }
            if (max != null && max != 1.0737418E9F) {
                x.setAxisMaximum(max);
            }
        } else {
            x.setGranularity(1f);
        }
        // Cleared on every call so indices from an earlier setup don't accumulate. Outside the
        // filtering case it stays empty and filterLabel passes every label.
        visibleIndices.clear();
        int valueCount = dataProvider.getLabelCount(index);
        // A label count of zero or less keeps the axis's current count.
        x.setLabelCount(valueCount > 0 ? valueCount : x.getLabelCount());

        // filter labels if a smaller number of labels is specified than actually exist
        if (type == 3 && valueCount > 1 && valueCount < labels.size()) {
            int max1 = labels.size() - 1; // difference between indices

            // The axis is asked for one label per index step, and filterLabel blanks those not in
            // visibleIndices.
            x.setLabelCount(max1);
            double d = (double) (max1) / (double) (valueCount - 1);
            ArrayList<Integer> list = new ArrayList<>();

            for (int i = 0; i < valueCount; ++i) {
                list.add((int) Math.round(d * i));
            }
            visibleIndices.add(0);
            visibleIndices.add(this.labels.size() - 1);

            for (int i = 1; i < list.size() && visibleIndices.size() < valueCount; ++i) {
                visibleIndices.add(list.get(i));
            }
        }
        x.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Type 3 labels are looked up by exact float key in the map. A miss falls back to
                // the value's text, for example "2.0", passed through filterLabel.
                if (type == 3) {
                    if (labels != null && labels.containsKey(value)) {
                        return labels.get(value);
                    }
                    return filterLabel(String.valueOf(value));
                } else {
                    return dataProvider.formatAxisValue(index, value);
                }
            }
        });
    }

    /**
     * Sets y-axis properties such as line style, grid properties, axis color, text color and limit lines.
     *
     * @param index  the current chart
     * @param min    chart axis min as a float. If set to -1.0737418E9, the chart will calculate it automatically.
     * @param max    chart axis max as a float. If set to 1.0737418E9, the chart will calculate it automatically.
     * @param values y values to find minimum and maximum y. The smallest contained value will be minimum
     */
    public void setupYAxis(final int index, Float min, Float max, List<Float> values) {
        // Sorts the caller's list in place. The list must hold at least one value, because its
        // smallest element is read next.
        Collections.sort(values);
        float minAllowed = values.get(0);
        YAxis y = null;

        if (chart instanceof LineChart) {
            y = ((LineChart) chart).getAxisLeft();
            // lower the minimum for negative values
            if (minAllowed < 0) {
                y.setAxisMinimum(minAllowed);
                y.setDrawZeroLine(false);
            }
        } else if (chart instanceof BarChart) {
            y = ((BarChart) chart).getAxisLeft();
            // reduce the minimum
            minAllowed = minAllowed < 0 ? minAllowed : 0;
            y.setAxisMinimum(minAllowed);
            y.setYOffset(0);
        } else if (chart instanceof CombinedChart) {
            y = ((CombinedChart) chart).getAxisLeft();
        } else {
            // Other chart types return without any y-axis styling or limit lines.
            return;
        }
        y.setDrawTopYLabelEntry(true);
        y.setAxisLineWidth(2);
        y.setTypeface(ViewStyles.createTypeface(Orientation.current));
        // Existing limit lines are removed first so repeated setup does not duplicate those added
        // by addLimitLines.
        y.removeAllLimitLines();
        y.setDrawLimitLinesBehindData(true);
        y.setGridLineWidth(1f);
        y.enableGridDashedLine(1f, 1f, 1f);
        // grid color derived from the axis color
        int gridLineColor = androidx.core.graphics.ColorUtils.setAlphaComponent(dataProvider.getAxisColor(index), 63);
        y.setGridColor(gridLineColor);
        y.setAxisLineColor(dataProvider.getAxisColor(index));
        y.setTextColor(dataProvider.getAxisStyle(index).color);

        // override minimum and maximum only when set in the table
        if (min != null && min != -1.0737418E9F) {
            y.setAxisMinimum(min);
        }
        if (max != null && max != 1.0737418E9F) {
            y.setAxisMaximum(max);
        }
        y.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return dataProvider.formatAxisValue(index, value);
            }
        });
        addLimitLines(y);
    }


    /**
     * Styles values of the specified data.
     *
     * @param data  containing values which should be styled
     * @param style styling applied to values of the data
     */
    public void applyDataStyle(ChartData data, Orientation style) {

        // Uses the same style mapping as setupLegend. A null style leaves data and needsRedraw
        // untouched.
        if (style != null) {
            needsRedraw = true;

            if (style.horizontal == 1) {
                if (TextSizes.typeface != null) {
                    data.setValueTypeface(TextSizes.typeface);
                } else {
                    data.setValueTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            } else if (style.horizontal == 2) {
                if (TextSizes.typeface != null) {
                    data.setValueTypeface(TextSizes.typeface);
                } else {
                    data.setValueTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                }
            } else if (style.horizontal == 3) {
                if (TextSizes.typeface != null) {
                    data.setValueTypeface(TextSizes.typeface);
                } else {
                    data.setValueTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                }
            } else {
                if (TextSizes.typeface != null) {
                    data.setValueTypeface(TextSizes.typeface);
                } else {
                    data.setValueTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
            }
            data.setValueTextSize(SplashScreenConfig.getFontSize(style.vertical));
        }
    }

    /**
     * Returns whether this chart should draw limit-lines.
     */
    public abstract boolean usesLimitLines();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        needsRedraw = true;
        // Collapsing the chart to 0x0 keeps its previous size from affecting the next measurement.
        // needsRedraw makes the following onSizeChanged schedule redrawTask even if the width is
        // unchanged.
        ViewGroup.LayoutParams augs = new LayoutParams(0, 0);

        if (chart != null) {
            chart.setLayoutParams(augs);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        String log = (image.header.StringUtils2.join("onSizeChanged()  w = ", w, " h = ", h, "  oldw = "))
                .append(oldw).append(" oldh = ").append(oldh).toString();
        Log.i("movii", log);

        // resize the chart shortly after the size has settled
        if (needsRedraw || w != oldw) {
            // Pending runs are removed before posting, so several size changes within 50 ms lead
            // to a single redraw with the final size. Height-only changes are handled only while
            // needsRedraw is set.
            handler.removeCallbacks(redrawTask);
            handler.postDelayed(redrawTask, 50);
        }
    }
}
