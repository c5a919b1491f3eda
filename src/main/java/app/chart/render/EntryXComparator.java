/*
 * Orders library entries by ascending x; equal x, or any comparison involving NaN, yields 0.
 */
package app.chart.render;

import com.github.mikephil.charting.data.Entry;

import java.util.Comparator;

public final class EntryXComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        Entry e1 = (Entry) obj1;
        Entry e2 = (Entry) obj2;
        return (e1.getX() < e2.getX() ? -1 : (e1.getX() > e2.getX() ? 1 : 0));
    }
}
