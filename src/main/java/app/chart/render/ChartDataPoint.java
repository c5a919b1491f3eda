package app.chart.render;

/**
 * Holds chart entry data required for instantiating chart entries
 *
 * @see BaseChartView#buildData(boolean, List, ArrayList)
 */
public class ChartDataPoint {

    /**
     * x-value.
     */
    public float x;
    /**
     * y-value.
     */
    public float y;
    /**
     * Color used to display the entry.
     */
    public int color;
    /**
     * Either number of stack or index of data series.
     */
    public int stackIndex;
    /**
     * Stack label or legend label depending on stacked attribute.
     */
    public String stackLabel;
    /**
     * Data set label or group label depending on stacked attribute.
     */
    public String label;

    /**
     * Parameter order differs from field order: stackIndex precedes color, and label precedes
     * stackLabel, so positional arguments must follow this signature rather than the field list.
     */
    public ChartDataPoint(float x, float y, int stackIndex, int color, String label, String stackLabel) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.stackIndex = stackIndex;
        this.stackLabel = stackLabel;
        this.label = label;
    }
}
