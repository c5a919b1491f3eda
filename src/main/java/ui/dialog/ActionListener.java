/*
 * Empty marker type; the dialogs cast holders of it to OptionScreen.
 */
package ui.dialog;

public interface ActionListener {

}
