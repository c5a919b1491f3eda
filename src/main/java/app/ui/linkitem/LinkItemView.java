/*
 * A clickable row with an icon and a one-line text, ellipsized at the end, that underlines its
 * text while pressed and reports clicks together with its stored value. The touch listener only
 * changes how value is shown and returns false, so the click listener set by
 * setValueChangeListener still runs on release. Within this class the text view is written only by
 * the touch listener, and always from value.
 */
package app.ui.linkitem;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.widget.WidgetDimens;
import app.ui.form.group.ItemClickListener;

import com.zenlaro.client.android.muve.street.app.R;

public class LinkItemView extends LinearLayout
{
	public final ImageView iconView;
	public final TextView textView;

	public String value;

	public String getValue()
	{
		return this.value;
	}

	public LinkItemView(Context ctx)
	{
		super(ctx);
		this.setFocusable(true);
		this.setFocusableInTouchMode(false);
		this.setClickable(true);
		this.setMinimumHeight(WidgetDimens.buttonHeight);

		this.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

		LinearLayout layout = (LinearLayout) (((LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.link_item, null));

		this.iconView = (ImageView) layout.findViewById(R.id.LinkItemIcon);
		this.textView = (TextView) layout.findViewById(R.id.LinkItemText);
		this.textView.setMaxLines(1);
		this.textView.setEllipsize(TextUtils.TruncateAt.END);

		this.textView.setMinimumHeight(WidgetDimens.buttonHeight);

		this.addView(layout);
		
        this.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent theEvent)
			{
				// A disabled view consumes the touch, so neither the underline nor a click
				// happens.
				if (!isEnabled()) { return true; }
				if (theEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					// value is wrapped in u tags and parsed as HTML to underline it; release or a
					// touch outside puts it back as plain text.
					LinkItemView.this.textView.setText(Html
							.fromHtml("<u>" + LinkItemView.this.value + "</u>"));
					LinkItemView.this.textView.invalidate();
				}
				else if (theEvent.getAction() == MotionEvent.ACTION_OUTSIDE
						|| theEvent.getAction() == MotionEvent.ACTION_UP)
				{
					LinkItemView.this.textView
							.setText(LinkItemView.this.value);
					LinkItemView.this.textView.invalidate();
				}
				return false;
			}
		});		
	}

	public View[] getSubViews()
	{
		return new View[] { this.iconView, this.textView };
	}
	
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		super.setOnClickListener(l);
	}

	@Override
	public void setId(int id)
	{
		// The row and both inner views get the same id, so a lookup by that id on this row finds
		// the row itself first.
		super.setId(id);
		this.iconView.setId(id);
		this.textView.setId(id);
	}

	public ItemClickListener valueChangeListener;

	public void setValueChangeListener(final ItemClickListener itemListener)
	{
		this.valueChangeListener = itemListener;

		this.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is read from the field at click time, so it can be replaced or set
				// to null after this call.
				if (valueChangeListener != null)
				{
					valueChangeListener.onItemClicked(LinkItemView.this,
							LinkItemView.this.value);
				}
			}
		});
	}
}
