/*
 * Switch-view bar contract, extended with a setter for the screen's title text.
 */
package app.ui.headerbar;

public interface ScreenTitleBarView extends SwitchViewBarView {
    void setScreenTitle(String title);
}
