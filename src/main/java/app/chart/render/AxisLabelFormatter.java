package app.chart.render;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Labels axis values through the model's formatter for one fixed series, so they match that
 * series' own value format.
 */
public class AxisLabelFormatter implements IAxisValueFormatter {
    /**
     * Index used by the model to format the values.
     */
    public final int seriesIndex;
    /**
     * Chart model.
     */
    public final app.model.element.TableElement model;


    /**
     * Constructor.
     *
     * @param seriesIndex Index used by the model to format the values.
     * @param model       Chart model.
     */
    public AxisLabelFormatter(BubbleChartView view,
                              app.model.element.TableElement model,
                              int seriesIndex) {
        this.model = model;
        this.seriesIndex = seriesIndex;
    }


    @Override
    public String getFormattedValue(float value,
                                    AxisBase axis) {
        // The result depends only on the value and the series index, never on the axis passed in.
        return model.formatValue(seriesIndex,
                                 value);
    }
}
