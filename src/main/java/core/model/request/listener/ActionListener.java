package core.model.request.listener;

/**
 * A grid screen's actions: its action button was pressed, or a request asks it to answer.
 */
public interface ActionListener {

    void onActionClick();

    void onAction();
}
