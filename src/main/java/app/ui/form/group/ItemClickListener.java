/*
 * Receives a click from a view with an attached object; GroupRadioButton and RadioChoiceGroup pass
 * clicks through it.
 */
package app.ui.form.group;

import android.view.View;

public interface ItemClickListener
{
	void onItemClicked(final View sender,final Object userData);
}
