/*
 * Callback that ComplexTitleBar calls when its switch-view button is clicked.
 */
package app.ui.headerbar;

public interface SwitchViewListener {
    void onSwitchViewClick();
}
