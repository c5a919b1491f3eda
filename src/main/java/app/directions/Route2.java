/*
 * Route result holding decoded GeoPoints, RouteSteps and total distance; encodeValue sign-encodes
 * a delta into polyline characters, e.g. 17 gives "a@".
 */
package app.directions;

import java.util.ArrayList;
import java.util.List;

public class Route2 {
    public final List points = new ArrayList();
    public final List steps = new ArrayList();
    public int distance;

    public static String encodeValue(int v) {
        int n = v << 1;
        if (v < 0)
            n = ~n;
        String str = "";
        while (n >= 0x20) {
            str += (char) ((0x20 | (n & 0x1f)) + 63);
            n >>= 5;
        }
        str += (char) (n + 63);
        return str;
    }
}
