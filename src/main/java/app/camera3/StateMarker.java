/*
 * Marker interface with no members, giving implementing classes a shared type.
 */
package app.camera3;

public interface StateMarker {
}
