package app.common.engine.core.content.event.listener;

/**
 * A list view whose items change their values through their model (see RowListener).
 */
public interface ValueChangeListener {
}
