/*
 * Title bar contract extended with a footer: left and right labelled buttons with two icons each,
 * a navigation listener, OK enabling, visibility and clearing.
 */
package app.ui.titlebar.api;

import android.graphics.Bitmap;

public interface FooterTitleBarView extends TitleBarView
{
    void setNavigationListener(NavigationListener navigationListener);

    void setFooterRightButton(String label, Bitmap iconOne, Bitmap iconTwo);

    void setFooterLeftButton(String label, Bitmap iconOne, Bitmap iconTwo);

    void setFooterbarVisible(boolean visible);

    void setOkButtonEnabled(boolean enabled);

    void clearFooter();
}
