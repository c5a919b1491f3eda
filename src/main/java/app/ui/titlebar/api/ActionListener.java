/*
 * Callback that title bars call when their action button is clicked.
 */
package app.ui.titlebar.api;

public interface ActionListener
{
    void onActionClick();
}
