// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.animation;

/** How far an animation has come on each axis; this stand-in does not animate, so always 1. */
public class ChartAnimator {
    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
