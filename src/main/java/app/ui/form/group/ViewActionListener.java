package app.ui.form.group;

import android.view.View;

/**
 * Listener for view events.
 */
public interface ViewActionListener {
    /**
     * Invoked when the provided view has been selected.
     *
     * @param view The affected view.
     */
    void onViewSelected(View view);

    /**
     * Invoked when the provided view has been removed.
     *
     * @param view The affected view.
     */
    void onViewRemoved(View view);

    /**
     * Invoked when the provided view has been updated.
     *
     * @param view The affected view.
     */
    void onViewUpdated(View view);

}
