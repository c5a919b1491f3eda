// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.MPPointF;

/** A chart with axes: where a value is drawn. */
public interface BarLineScatterCandleBubbleDataProvider {
    MPPointF getPixelForValues(float x, float y, YAxis.AxisDependency axis);
}
