// Stand-in for the GoogleDirection library, which no registry here serves: the directions model
// and the polyline decoding, with only the members this app calls.
package com.akexorcist.googledirection.model;

/** One step of a leg: how it is travelled (WALKING, TRANSIT, DRIVING ...) and its polyline. */
public class Step {
    public String travelMode;
    public RoutePolyline polyline;

    public String getTravelMode() {
        return travelMode;
    }

    public RoutePolyline getPolyline() {
        return polyline;
    }
}
