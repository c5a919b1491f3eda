// Stand-in for the GoogleDirection library, which no registry here serves: the directions model
// and the polyline decoding, with only the members this app calls.
package com.akexorcist.googledirection.model;

import java.util.ArrayList;
import java.util.List;

/** The part of a route between two waypoints, as steps. */
public class Leg {
    public List<Step> stepList = new ArrayList<Step>();

    public List<Step> getStepList() {
        return stepList;
    }
}
