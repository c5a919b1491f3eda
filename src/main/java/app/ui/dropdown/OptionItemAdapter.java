/*
 * Gives each dropdown row a gradient background and the owning field's look through sizeItemView,
 * which may widen the dropdown, then moves focus to the list holding the row.
 */
package app.ui.dropdown;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import image.header.view.ViewFactory;

public class OptionItemAdapter extends OptionAdapter
{
	public final DropDownEditText owner;

	public OptionItemAdapter(DropDownEditText owner, Context context, int layoutId, List items)
	{
		super(context, layoutId, items);

		this.owner = owner;
	}

	public View getView(int position, View convertView, final ViewGroup parent)
	{
		// The cast depends on the row layout being a single TextView, as
		// android.R.layout.simple_list_item_1 is.
		final TextView view = (TextView) super.getView(position, convertView, parent);

		// Inject background.
		Drawable bg = ViewFactory.createGradient(0, 0xffd4d4d4, true);
		view.setBackground(bg);

		owner.sizeItemView(view, parent);
		// Posted because the row is added to its list only after getView returns.
		view.post(new Runnable()
		{
			public void run()
			{
				if (view.getParent() instanceof ListView)
				{
					ListView par = (ListView) view.getParent();
					par.requestFocus();
					par.requestFocusFromTouch();
				}
			}
		});
		return view;
	}
}
