package app.client.common;

import java.util.Vector;

import app.layout.style.Orientation;
import app.list.sort.Comparison;
import app.list.sort.Orderable;
import app.session.SessionContext;
import app.util.ByteUtils;

/**
 * Sorting of index ranges (lo and hi inclusive) and the session's preferred orientation.
 */
public class Utils {

    /** Sorts the Orderable elements from lo to hi in place. */
    public static void sortVector(Vector v, int lo, int hi) {
        if (lo >= hi) {
            return;
        }
        Object[] a = new Object[hi - lo + 1];
        for (int i = lo; i <= hi; i++) {
            a[i - lo] = v.elementAt(i);
        }
        sortWithComparator(a, 0, a.length - 1, null);
        for (int i = lo; i <= hi; i++) {
            v.setElementAt(a[i - lo], i);
        }
    }

    /** Sorts items lo..hi by the comparison, or by their own order when it is null. */
    public static void sortItems(Orderable[] items, int lo, int hi, Comparison comparison) {
        sortWithComparator(items, lo, hi, comparison);
    }

    /**
     * Stable insertion sort of a[lo..hi] by the comparison, or by Orderable.compareTo when it is
     * null.
     */
    public static void sortWithComparator(Object[] a, int lo, int hi, Comparison comparison) {
        for (int i = lo + 1; i <= hi; i++) {
            Object item = a[i];
            int j = i - 1;
            while (j >= lo && compare(a[j], item, comparison) > 0) {
                a[j + 1] = a[j];
                j--;
            }
            a[j + 1] = item;
        }
    }

    public static int compare(Object a, Object b, Comparison comparison) {
        return comparison != null ? comparison.compare(a, b) : ((Orderable) a).compareTo(b);
    }

    /** The session's preferred orientation. */
    public static Orientation createOrientation(SessionContext host) {
        return ByteUtils.getPreferences(host);
    }
}
