package app.ui.gauge;

import android.view.ViewTreeObserver;

/**
 * Lays out the progress bar tile once its size is known, then stops listening.
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final ProgressBarTile tile;

    public LayoutListener(ProgressBarTile tile) {
        super();
        this.tile = tile;
    }

    @Override
    public void onGlobalLayout() {
        // Removing from an observer that is no longer alive throws, so check first. Removal makes
        // the layout run only once.
        if (this.tile.getViewTreeObserver().isAlive()) {
            this.tile.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        ProgressBarTile.layoutViews(this.tile);
    }
}
