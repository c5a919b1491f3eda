package app.common.engine.core.content.event.listener;

/**
 * A view that takes the screen events of its host (shown, refreshed, hidden; see ActionView).
 */
public interface ScreenEventListener {
}
