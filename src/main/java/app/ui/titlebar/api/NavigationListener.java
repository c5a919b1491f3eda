/*
 * Callback pair invoked for next and back navigation.
 */
package app.ui.titlebar.api;

public interface NavigationListener
{
    void onNavigationNext();

    void onNavigationBack();

}
