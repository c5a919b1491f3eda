/*
 * Vertical LinearLayout that holds its own list of item views, plus a Metrics object, a state byte
 * and a spacer count. It does not read any of these itself.
 */
package ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.layout.style.Metrics;

public class ItemListLayout extends LinearLayout {

    public final List<View>    items = new ArrayList<View>();
    public Metrics             adapter;
    public byte state = 0;
    /** Number of spacer items among the items. */
    public int spacerCount = 0;

    public ItemListLayout( Context context, Metrics adapter ) {
        super( context );
        this.adapter = adapter;
        this.setOrientation( LinearLayout.VERTICAL );
    }

}
