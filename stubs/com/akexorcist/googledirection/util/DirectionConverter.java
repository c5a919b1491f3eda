// Stand-in for the GoogleDirection library, which no registry here serves: the directions model
// and the polyline decoding, with only the members this app calls.
package com.akexorcist.googledirection.util;

import android.content.Context;

import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** Turns decoded points and steps into polylines to draw; widths are in dp. */
public final class DirectionConverter {
    private DirectionConverter() {
    }

    public static PolylineOptions createPolyline(Context context, ArrayList<LatLng> locationList, int width, int color) {
        PolylineOptions options = new PolylineOptions().width(dpToPx(context, width)).color(color);
        for (LatLng point : locationList) {
            options.add(point);
        }
        return options;
    }

    /** One polyline a step: walking steps in the walking width and colour, the others in the transit ones. */
    public static ArrayList<PolylineOptions> createTransitPolyline(Context context, List<Step> stepList, int transitWidth, int transitColor, int walkingWidth, int walkingColor) {
        ArrayList<PolylineOptions> lines = new ArrayList<PolylineOptions>();
        if (stepList == null) {
            return lines;
        }
        for (Step step : stepList) {
            if (step.getPolyline() == null) {
                continue;
            }
            boolean walking = "WALKING".equalsIgnoreCase(step.getTravelMode());
            lines.add(createPolyline(context, step.getPolyline().getPointList(), walking ? walkingWidth : transitWidth, walking ? walkingColor : transitColor));
        }
        return lines;
    }

    private static float dpToPx(Context context, int dp) {
        return context == null ? dp : dp * context.getResources().getDisplayMetrics().density;
    }
}
