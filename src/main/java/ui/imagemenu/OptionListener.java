package ui.imagemenu;

/**
 * Marker interface with no methods; callers cast the listener to ImageMenuController to deliver
 * events.
 */
public interface OptionListener {
}
