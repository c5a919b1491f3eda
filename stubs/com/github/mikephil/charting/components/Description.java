// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.components;

/** The chart's description text. */
public class Description extends ComponentBase {
    public String text = "";

    public Description() {
        mEnabled = false;
    }

    public void setText(String text) {
        this.text = text;
    }
}
