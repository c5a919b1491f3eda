/*
 * A vertical container that keeps a single selection among its SelectionItemView children. Every
 * such child added registers this container as its selection listener. When a child reports a new
 * selection, all other children are deselected and the ItemClickListener is told once.
 * updateSelection recomputes the state from the children without notifying anyone.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ui.form.group.ItemClickListener;

public class RadioButtonContainer extends LinearLayout implements SelectionListener
{
	public int selectedIndex = -1;
	public SelectionItemView selectedButton; // the first selection item
	public final ItemClickListener valueChangeListener;

	public RadioButtonContainer(final Context ctx, final ItemClickListener listener)
	{
		super(ctx);

		this.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		this.setOrientation(LinearLayout.VERTICAL);
		this.setContentDescription("RadioButtonContainer");
		this.valueChangeListener = listener;
	}

	/**
	 * Stores the child position of the first selected item, and leaves selectedIndex unchanged if
	 * none is selected. It then moves the first-item flag from its previous holder to the first
	 * SelectionItemView child.
	 */
	public void updateSelection() // no events fired
	{
		int i, n = this.getChildCount();

		// selected idx
		for (i = 0; i < n; i++)
		{
			View v = this.getChildAt(i);

			if (v instanceof SelectionItemView)
			{
				SelectionItemView current = (SelectionItemView) v;

				if (current.isSelected())
				{
					this.selectedIndex = i;
					break;
				}
			}
		}

		// selected button
		for (i = 0; i < n; i++)
		{
			View v = this.getChildAt(i);

			if (v instanceof SelectionItemView)
			{
				if (this.selectedButton != null)
				{
					this.selectedButton.setIsFirstSelectionItem(false);
				}
				SelectionItemView current = (SelectionItemView) v;
				current.setIsFirstSelectionItem(true);
				this.selectedButton = current;
				break;
			}
		}
	}

	@Override
	public void addView(final View child)
	{
		// Delegate this operation to the addView(View, int) overload.
		this.addView(child, this.getChildCount());
	}

	@Override
	public void addView(View child, int index)
	{
		if (child instanceof SelectionItemView)
		{
			SelectionItemView current = (SelectionItemView) child;
			current.setSelectionItemChangedListener(this);
			if(current.isSelected())
			{
				// Here selectedIndex takes the child's view id, the value onSelectionItemChanged
				// compares against.
				this.selectedIndex=current.getId();
			}
		}

		super.addView(child, index);
	}

	@Override
	public void removeView(View child)
	{
		if (child != null)
		{
			if (child.equals(this.selectedButton))
			{
				// Only the first-item reference is cleared; selectedIndex is left as it was.
				this.selectedButton = null;
			}
		}

		super.removeView(child);
	}

	@Override
	public void onSelectionItemChanged(View view, int newSelected, boolean selected)
	{
		// A repeated report of the current selection is ignored, so the listener fires only on a
		// change; children are matched by view id.
		if (newSelected != this.selectedIndex)
		{
			this.selectedIndex = newSelected;
			{
				int i, n;
				// Deselect all radioButtons except the selected one
				n = this.getChildCount();
				for (i = 0; i < n; i++)
				{
					View v = this.getChildAt(i);
					if (v instanceof SelectionItemView)
					{
						SelectionItemView current = (SelectionItemView) v;

						if (current.getId() != this.selectedIndex)
						{
							current.setSelected(false);
						}
					}
				}
			}
			this.valueChangeListener.onItemClicked(
					view, true);
		}
	}

	public int getSelectedItemIdx()
	{
		return this.selectedIndex;
	}
}
