// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.data;

public class BubbleData extends ChartData<BubbleDataSet> {
    private float mHighlightCircleWidth = 2.5f;

    public BubbleData() {
        super();
    }

    public void setHighlightCircleWidth(float width) {
        mHighlightCircleWidth = width;
    }

    public float getHighlightCircleWidth() {
        return mHighlightCircleWidth;
    }
}
