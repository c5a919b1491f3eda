/*
 * Common contract for title bars with one action button: its two icons, its visibility and its
 * click listener.
 */
package app.ui.titlebar.api;

import android.graphics.Bitmap;

public interface TitleBarView {
    void setActionButtonIcons(Bitmap iconOne, Bitmap iconTwo);

    void setActionButtonVisible(boolean visible, String description);

    void setActionButtonListener(ActionListener actionListener);
}
