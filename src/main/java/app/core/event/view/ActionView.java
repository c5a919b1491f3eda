package app.core.event.view;

import app.ui.titlebar.api.ActionListener;

/**
 * Lifecycle slots of a question view beyond those BaseScreen declares. The host calls them: onShow
 * and requestInitialFocus when the view is shown, refresh when its model changed, onHide and cleanup
 * when the screen is left. Views override the ones they need. Every view also takes its header's action
 * button.
 */
public interface ActionView extends ActionListener {

    @Override
    default void onActionClick() {
    }

    default void onShow() {
    }

    default void requestInitialFocus() {
    }

    /** Binds the view again from its model. */
    default void refresh() {
    }

    default void onHide() {
    }

    /** Frees what the view still holds once its screen is gone. */
    default void cleanup() {
    }
}
