// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.highlight;

/** Finds the value nearest a touched point. */
public interface IHighlighter {
    Highlight getHighlight(float x, float y);
}
