// Stand-in for the GoogleDirection library, which no registry here serves: the directions model
// and the polyline decoding, with only the members this app calls.
package com.akexorcist.googledirection.model;

import java.util.ArrayList;
import java.util.List;

/** A directions answer: its status and its routes. */
public class Direction {
    public String status;
    public List<Route> routeList = new ArrayList<Route>();

    public String getStatus() {
        return status;
    }

    public List<Route> getRouteList() {
        return routeList;
    }

    public boolean isOK() {
        return "OK".equals(status);
    }
}
