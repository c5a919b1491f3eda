// Stand-in for the GoogleDirection library, which no registry here serves: the directions model
// and the polyline decoding, with only the members this app calls.
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/** A polyline in the encoded-polyline format, decoded when its points are asked for. */
public class RoutePolyline {
    public String rawPolyline;

    public RoutePolyline() {
    }

    public RoutePolyline(String rawPolyline) {
        this.rawPolyline = rawPolyline;
    }

    public String getRawPolyline() {
        return rawPolyline;
    }

    /**
     * Decodes the encoded-polyline format: each coordinate is the difference to the one before,
     * in 1e-5 degrees, zig-zag signed, sent in 5-bit groups (least significant first) plus 63,
     * with 0x20 set on every group but the last.
     */
    public ArrayList<LatLng> getPointList() {
        ArrayList<LatLng> points = new ArrayList<LatLng>();
        if (rawPolyline == null) {
            return points;
        }
        String encoded = rawPolyline;
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] next = new int[1];
            index = decodeValue(encoded, index, next);
            lat += next[0];
            if (index >= encoded.length()) {
                throw new IllegalArgumentException("polyline ends after a latitude");
            }
            index = decodeValue(encoded, index, next);
            lng += next[0];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    private static int decodeValue(String encoded, int index, int[] out) {
        int result = 0;
        int shift = 0;
        int group;
        do {
            if (index >= encoded.length()) {
                throw new IllegalArgumentException("polyline ends inside a value");
            }
            group = encoded.charAt(index++) - 63;
            result |= (group & 0x1f) << shift;
            shift += 5;
        } while (group >= 0x20);
        out[0] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
        return index;
    }
}
