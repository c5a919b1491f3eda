package app.ui.base;

/**
 * Declares no members; a type implements it only to carry the marker.
 */
public interface Marker2 {
}
