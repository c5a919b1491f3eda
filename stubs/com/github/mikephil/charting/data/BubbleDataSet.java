// Stand-in for the MPAndroidChart library, which no registry here serves: only the members this
// app calls. The charts draw their data plainly on a Canvas.
package com.github.mikephil.charting.data;

import java.util.List;

public class BubbleDataSet extends DataSet<BubbleEntry> {
    private boolean mNormalizeSize = true;
    private float mMaxSize;

    public BubbleDataSet(List<BubbleEntry> values, String label) {
        super(values, label);
    }

    @Override
    protected void calcMinMax(BubbleEntry e) {
        super.calcMinMax(e);
        mMaxSize = Math.max(mMaxSize, e.getSize());
    }

    public void setNormalizeSizeEnabled(boolean normalize) {
        mNormalizeSize = normalize;
    }

    public boolean isNormalizeSizeEnabled() {
        return mNormalizeSize;
    }

    public float getMaxSize() {
        return mMaxSize;
    }
}
