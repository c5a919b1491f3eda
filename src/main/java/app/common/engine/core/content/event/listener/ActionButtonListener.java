package app.common.engine.core.content.event.listener;

/**
 * A view whose header or footer carries an action button.
 */
public interface ActionButtonListener {
}
