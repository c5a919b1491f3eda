/*
 * Handles a pick from the dropdown list. It moves the selected flag from the old option to the new
 * one, records the index and the field's current text on the owner, shows that text cut to the
 * field width, and then runs the owner's own onItemClick.
 */
package app.ui.dropdown;

import android.view.View;
import android.widget.AdapterView;

import image.header.view.ViewFactory;
import app.resources.ImageSpec;

public class OptionClickListener implements AdapterView.OnItemClickListener
{
	public final DropDownEditText owner;

	public OptionClickListener(DropDownEditText owner)
	{
		this.owner = owner;
	}

	public void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		// Determine and set selected index.

		// Deselect previously selected item
		if (owner.selectedIndex != -1)
		{
			owner.options.get(owner.selectedIndex).selected = false;
		}
		owner.selectedIndex = index;
		owner.options.get(index).selected = true;
		owner.selectedText = owner.getText().toString();

		int width = owner.getMeasuredWidth()
				- owner.getPaddingLeft() * 2
				- owner.getPaddingRight()
				- ImageSpec.TIER2.scaled(owner.getResources().getDisplayMetrics().density);
		owner.setText(ViewFactory.ellipsize(owner, width,
				owner.selectedText));
		owner.onItemClick(index, null);
	}
}
