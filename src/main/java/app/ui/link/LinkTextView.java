/*
 * A text view that cannot take focus and is at least one icon size tall. Its click listener
 * reports the view and its text, read at click time, to an ItemClickListener.
 */
package app.ui.link;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.ui.widget.WidgetDimens;
import app.ui.form.group.ItemClickListener;

public class LinkTextView extends TextView
{
	public LinkTextView(Context ctx)
	{
		super(ctx);
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		this.setMinimumHeight(WidgetDimens.iconSize);
	}

	public void setValueChangeListener(final ItemClickListener itemListener)
	{
		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				itemListener.onItemClicked(v, LinkTextView.this.getText()
						.toString());
			}
		});
	}
}
