/*
 * Contract for a bar with a two-icon switch-view button: enabling it, setting its icons and
 * visibility, and registering its click listener.
 */
package app.ui.headerbar;

import android.graphics.Bitmap;

public interface SwitchViewBarView {
    void setSwitchViewButtonEnabled(boolean enabled);

    void setSwitchViewIcons(Bitmap iconOne, Bitmap iconTwo);

    void setSwitchViewButtonVisible(boolean visible);

    void setSwitchViewButtonListener(SwitchViewListener listener);
}
