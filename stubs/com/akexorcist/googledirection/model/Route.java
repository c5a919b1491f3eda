// Stand-in for the GoogleDirection library, which no registry here serves: the directions model
// and the polyline decoding, with only the members this app calls.
package com.akexorcist.googledirection.model;

import java.util.ArrayList;
import java.util.List;

/** One route: its legs and the polyline of the whole route. */
public class Route {
    public List<Leg> legList = new ArrayList<Leg>();
    public RoutePolyline overviewPolyline;

    public List<Leg> getLegList() {
        return legList;
    }

    public RoutePolyline getOverviewPolyline() {
        return overviewPolyline;
    }
}
