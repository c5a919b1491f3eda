package ui.imagemenu;

/**
 * Marker interface with no methods; callers cast the listener to the ImageMenuView screen to deliver
 * events.
 */
public interface OptionListener {
}
