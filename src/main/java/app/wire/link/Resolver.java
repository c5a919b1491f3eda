package app.wire.link;

/**
 * The network monitor that ServiceRegistry hands out (implemented by app.connect.SignalMonitor).
 * Callers cast it to SignalMonitor.
 */
public interface Resolver {

}
