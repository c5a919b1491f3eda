/*
 * Empty marker interface with no methods, so implementing it adds no behaviour.
 */
package app.ui.headerbar;

public interface HeaderBarMarker {
}
