package app.wire.events;

/**
 * Listener that a SessionController may be given for its events. It declares no methods: the
 * controller only takes it, and the start chain (StartupDelegate.upgrade) hands in none.
 */
public interface Listener {
}
