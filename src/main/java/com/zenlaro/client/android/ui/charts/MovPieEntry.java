/*
 * Pie chart entry that hands its value, label and attached data object straight to PieEntry.
 */
package com.zenlaro.client.android.ui.charts;

import com.github.mikephil.charting.data.PieEntry;

public class MovPieEntry extends PieEntry{

    public String label;

    public MovPieEntry(float value, String label, Object data) {
        super(value, label, data);
    }

}
