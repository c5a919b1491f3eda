/*
 * Orders chart entries by ascending x for sorting line points. The constructor argument is neither
 * stored nor used.
 */
package app.chart.render;

import com.github.mikephil.charting.data.Entry;

import java.util.Comparator;

public class EntryXComparator2 implements Comparator {
    public EntryXComparator2(CombinedChartView combinedChartView) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        Entry entry1 = (Entry) o1;
        Entry entry2 = (Entry) o2;
        return entry1.getX() < entry2.getX() ? -1 : (entry1.getX() > entry2.getX() ? 1 : 0);
    }
}
