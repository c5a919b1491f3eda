/*
 * An interface with no members; GroupExpandView casts the listener it receives to
 * MultiTextScreenView.
 */
package app.ui.group;

public interface GroupExpandListener {
}
