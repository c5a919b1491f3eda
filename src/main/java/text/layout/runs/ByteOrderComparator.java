/*
 * Sorts the screens of one row by a single byte from each screen. The primary flag picks the byte:
 * horizontal alignment when set, cycle columns otherwise.
 */
package text.layout.runs;

import app.wire.survey.ScreenGroup;
import app.list.sort.Comparison;

/**
 * Orders the screens of one row by their position byte.
 */
public class ByteOrderComparator implements Comparison {
    public final boolean primary;

    public ByteOrderComparator (RunBucket b, boolean primary$) {
        this.primary = primary$;
    }

    @Override
    public int compare (Object o1, Object o2) {
        ScreenGroup a = (ScreenGroup)o1;
        ScreenGroup b = (ScreenGroup)o2;
        byte aa;
        byte bb;
        if (primary) {
            aa = a.getHorizontalAlignment();
            bb = b.getHorizontalAlignment();
        }
        else {
            aa = a.getCycleColumns();
            bb = b.getCycleColumns();
        }
        // Both bytes widen to int, so the difference stays between -255 and 255 and cannot
        // overflow; for example, 3 and 7 give -4, which puts a first.
        return aa - bb;
    }
}
