/*
 * Receives input-error notices for a form field identified by index, with or without error text.
 */
package app.ui.form.group;

public interface InputErrorCallback
{
	void onInputError(final int fieldIdx);

	void onInputErrorText(final int fieldIdx,final String errorText);
}
