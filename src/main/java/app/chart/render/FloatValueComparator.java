/*
 * Orders ChartDataPoint objects by ascending x, returning 0 when equal or when either x is NaN.
 */
package app.chart.render;

import java.util.Comparator;

public final class FloatValueComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        ChartDataPoint e1 = (ChartDataPoint) obj1;
        ChartDataPoint e2 = (ChartDataPoint) obj2;
        return (e1.x < e2.x ? -1 : (e1.x > e2.x ? 1 : 0));
    }
}
