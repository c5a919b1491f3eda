/*
 * An abstract scrollable list that stacks rows in a vertical content layout. Subclasses build each
 * row in bindItem and pass it to addRow, and bindItems binds a list in order. Clicks on any view
 * that uses this as its listener reach onItemClick, unless the view is null. Subclasses set the
 * style, colour and margin fields before binding, since addRow reads them for each row.
 */
package app.ui.list;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.ui.widget.WidgetDimens;
import app.ui.input.ClickRunnable;
import app.ui.input.ViewStyles;
import app.layout.style.Insets;
import app.layout.style.Orientation;
import image.header.view.ViewFactory;

import java.util.ArrayList;

public abstract class ListViewContainer extends ScrollView implements
		View.OnClickListener
{

	public Orientation styleLeft;
	public Orientation styleRight;
	public int itemBackgroundColor;
	public int separatorColor;
	public boolean selectable;

	public int cornerRadius;
	public LinearLayout contentLayout;
	public ListItemClickListener itemListener;

	public final LayoutInflater inflater;

	public Insets margins;

	public ListViewContainer(final Context ctx, final ListItemClickListener listener)
	{
		super(ctx);
		this.itemListener = listener;

		(contentLayout = new LinearLayout(ctx)).setContentDescription("ListViewContent");

		this.contentLayout.setFocusable(false);
		this.contentLayout.setFocusableInTouchMode(false);
		this.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);

		this.setSmoothScrollingEnabled(false);

		this.addView(this.contentLayout);

		this.inflater = (LayoutInflater) this
				.getContext()
				.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
	}

	public void bindItems(ArrayList<ListItem> items)
	{
		for (ListItem li : items)
		{
			this.bindItem(li);
		}
	}

	public abstract void bindItem(ListItem lItem);

	@Override
	public void onClick(View v)
	{
		String message = "onClick view=" + v;

		if (v != null)
		{
			onItemClick(v);
		}
	}

	public abstract void onItemClick(View v);

	/**
	 * Applies the item background to applyBackground, which may be an inner view of the row, then
	 * appends the row and a separator. The content layout therefore alternates row and separator
	 * and ends with a separator.
	 */
	public void addRow(final View row, final View applyBackground)
	{
		applyBackground.setBackground(ViewFactory.createItemBackground(this.itemBackgroundColor,
				this.cornerRadius, this.selectable));
		this.contentLayout.addView(row);
		row.setOnKeyListener(new OnKeyListener()
		{
			public boolean onKey(final View v, int keyCode, KeyEvent event)
			{
				// Space or D-pad centre posts a delayed click on key down and is consumed on both
				// down and up, so the view's own handling of these keys never runs.
				if (keyCode == KeyEvent.KEYCODE_SPACE
						|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				{
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& v != null)
					{
						// Perform the click after a short delay
						v.postDelayed(
								new ClickRunnable(v),
								200L);
					}
					return true;
				}
				return false;
			}
		});

		// Add separator
		final LinearLayout sep = new LinearLayout(this.getContext());
		sep.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				WidgetDimens.minStrokeWidth));
		sep.setBackgroundColor(this.separatorColor);
		// The separator is inset by the same left and right margins as the rows, converted to
		// pixels.
		if (this.margins != null)
		{
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sep
					.getLayoutParams();
			lp.leftMargin = (ViewStyles.toPixels(this.margins.left));
			lp.rightMargin = (ViewStyles.toPixels(this.margins.right));
		}

		this.contentLayout.addView(sep);
	}

}
