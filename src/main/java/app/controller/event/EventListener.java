package app.controller.event;

/**
 * The options screen as its state sees it: applyChanges rebuilds or refreshes it after a change.
 */
public interface EventListener {

    void buildView();

    void refresh();

    void onPause2();
}
