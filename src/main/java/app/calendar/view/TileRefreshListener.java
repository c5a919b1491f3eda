/*
 * Listener that runs once: on the first layout pass after it is registered, it removes itself,
 * then recomputes the tile column width and rebuilds the rows from the measured sizes.
 */
package app.calendar.view;

import android.view.ViewTreeObserver;

/**
 * Listener triggered when row widths need to be recalculated
 */
public class TileRefreshListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final TileScreenView tileScreen;

    public TileRefreshListener(TileScreenView tileScreen) {
        this.tileScreen = tileScreen;
    }

    @Override
    public void onGlobalLayout() {
        if (tileScreen.getViewTreeObserver().isAlive()) {
            tileScreen.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        tileScreen.computeColumnWidth();
        tileScreen.rebuildRows();
    }
}
