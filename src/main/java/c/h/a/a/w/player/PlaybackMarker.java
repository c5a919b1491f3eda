/*
 * Declares an empty interface with no methods; implementing it adds only the type.
 */
package c.h.a.a.w.player;

public interface PlaybackMarker {
}
