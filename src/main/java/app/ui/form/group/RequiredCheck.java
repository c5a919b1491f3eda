/*
 * A single check reporting whether an input is invalid; RadioChoiceGroup uses it for a missing
 * required choice.
 */
package app.ui.form.group;

public interface RequiredCheck
{
	boolean isInvalid();
}
