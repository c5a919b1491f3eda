package app.ssl.dialog;

import app.wire.survey.ScreenGroup;

/**
 * Has a single abstract method, so it can be implemented with a lambda.
 */
public interface ScreenLifecycle
{

    /**
     * Called when the navigation views of a group changed.
     */
    void onNavigationViewsChanged(final ScreenGroup item);

}
