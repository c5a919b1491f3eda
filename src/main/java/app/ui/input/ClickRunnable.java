/*
 * Runnable that clicks one view when run, so the click can be posted or delayed.
 */
package app.ui.input;

import android.view.View;

public final class ClickRunnable implements Runnable {
    public final View target;

    public ClickRunnable(View target) {
        this.target = target;
    }

    @Override
    public void run() {
        this.target.performClick();
    }
}
