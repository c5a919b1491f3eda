package app.ui.form.group;

/**
 * Marker interface.
 */
public interface Selectable {
}
