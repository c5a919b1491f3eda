/*
 * Orders ChartDataPoint objects by stackIndex, then by x, so stack 0 at x 5 comes before stack 1
 * at x 2.
 */
package app.chart.render;

import java.util.Comparator;

public final class IndexValueComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        ChartDataPoint e1 = (ChartDataPoint) obj1;
        ChartDataPoint e2 = (ChartDataPoint) obj2;
        int stackCompare = Integer.valueOf(e1.stackIndex).compareTo(e2.stackIndex);
        if(stackCompare == 0) {
            stackCompare = Float.valueOf(e1.x).compareTo(e2.x);
        }
        return stackCompare;
    }
}
