package app.core.event.view;

/**
 * Scroll and focus requests that a list screen takes from its model.
 */
public interface ScrollListener {

    /** The item at this index takes the focus. */
    void onFocusChanged(int index);

    /** The search field takes the focus again. */
    void resetSearch();

    /** The list scrolls to the item at this index on its next layout. */
    void requestScroll(int index);
}
