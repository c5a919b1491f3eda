/*
 * A list container whose rows are inflated from a layout chosen by the caller and filled with an
 * item's icon, title, optional subtitle and optional count. bindItem builds each row, wires its
 * click and focus handling and passes it to addRow, which adds the row background and a separator.
 * Clicks, and focus gained in touch mode, report the item's id and tag to the listener with a
 * click sound. setMarginAndPadding should run before bindItems, since the row margin and padding
 * it stores are read as each row is bound.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.widget.WidgetDimens;
import app.ui.input.ViewStyles;
import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.view.InsetsProvider;
import image.header.StringUtils2;

import com.zenlaro.client.android.muve.street.app.R;

public class IconTextListViewContainer extends ListViewContainer
{
	public final Orientation countStyle;

	public final int layoutResId;
	public Insets leftMargins;
	public Insets rightMargins;
	public Insets styleRight2;

	public IconTextListViewContainer(final Context ctx, final Metrics colors,
			final Orientation styleLeft, final Orientation styleRight,
			final Orientation countStyle, final ListItemClickListener itemListener,
			final int layoutResId)
	{
		super(ctx, itemListener);
		// Fills the inherited fields that bindItem and addRow read: text styles, item background
		// colour, corner radius and separator colour.
		this.selectable = true;
		this.itemBackgroundColor = colors.getVertical().getBlendedValue();
		this.cornerRadius = colors.getWeight();
		this.separatorColor = colors.getHue();
		this.styleLeft = styleLeft;
		this.styleRight = styleRight;
		// The rows take focus before the scroll view itself.
		this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

		this.countStyle = countStyle;
		this.layoutResId = layoutResId;
		
		setContentDescription("IconTextListViewContainer");
	}

	@Override
	public void bindItem(ListItem lItem)
	{
		final LinearLayout item = (LinearLayout) this.inflater
				.inflate(
						this.layoutResId,
						null);
		item.setMinimumHeight(WidgetDimens.buttonMinHeight);
		item.setContentDescription("ListItem");
		
		final LinearLayout mainLayout = (LinearLayout) item
				.findViewById(R.id.ListViewItemMainLayout);
		// addRow replaces this colour with the item background from ViewFactory, because
		// mainLayout is the view passed to it for styling.
		mainLayout.setBackgroundColor(Color.BLUE);
		final ImageView icon = (ImageView) item
				.findViewById(R.id.ListViewItemIcon);

		
		// Apply icon (if any)
		if (icon != null && lItem.icon != null)
		{
			icon.setImageBitmap(lItem.icon);
		}

		// Apply text
		final TextView text = (TextView) item.findViewById(R.id.ListViewItemText);
		if (text != null)
		{
			ViewStyles.styleTextView(text,
					this.styleLeft);
			text.setText(lItem.title);
		}
		
		final TextView subTextView = (TextView) item
				.findViewById(R.id.ListViewItemSubText);
		
		// Each optional view is skipped when the layout lacks it. The subtitle view is removed
		// when there is no subtitle or no right style, so it takes no space.
		if (subTextView != null)
		{
			if (!StringUtils2.isEmpty(lItem.subtitle) && this.styleRight != null)
			{	
				ViewStyles.styleText(subTextView, this.styleRight, (byte) 0,
						this.styleRight.color);
				subTextView.setText(lItem.subtitle);
			}
			else
			{
				// If we don't have text for it, then just remove it from the
				// layout
				ViewGroup parent = (ViewGroup) subTextView.getParent();
				parent.removeView(subTextView);
			}
		}
	
		// Count label shown next to the item
		TextView countTextView = (TextView)item.findViewById(R.id.ListViewItemTextCount);
		if(countTextView != null && !StringUtils2.isEmpty(lItem.count))
		{
			final String countTextStr = lItem.count;
			ViewStyles.styleTextView(countTextView, this.countStyle);
			// A count of 5 shows as "5 > "; with an empty count the view keeps the text from the
			// layout.
			countTextView.setText(countTextStr + " > ");
		}

		// The row id is the item's own id, so the listener receives ListItem.id here rather than a
		// position.
		item.setId(lItem.id);
		item.setTag(lItem.tag);
		item.setOnClickListener(this);

		item.setFocusable(true);
		// Being focusable in touch mode means the first tap focuses the row, and the focus
		// listener below turns that gain into an item click. Outside touch mode, focus only marks
		// the row selected.
		item.setFocusableInTouchMode(true);

		if (lItem.selected)
		{
			item.requestFocus();
			item.setSelected(true);
		}
		
		OnFocusChangeListener focusChange = new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View arg0, boolean hasFocus)
			{
				if (hasFocus)
				{
					if (arg0.isInTouchMode())
					{
						IconTextListViewContainer.this.playSoundEffect(SoundEffectConstants.CLICK);
						IconTextListViewContainer.this.itemListener.onItemClick(arg0.getId(), arg0.getTag());
					}
					else
					{
						item.setSelected(true);
					}
				}
				else
				{
					item.setSelected(false);
				}
			}
		};
		item.setOnFocusChangeListener(focusChange);
		
		// Apply margins
		if (this.margins != null)
		{
			ViewStyles.applyMarginsToViews(this.margins, mainLayout);
		}
		if (styleRight2 != null)
		{
			ViewStyles.applyPaddingToViews(styleRight2, mainLayout);
		}
		addRow(item, mainLayout);
	}

	@Override
	public void onItemClick(View v)
	{
		IconTextListViewContainer.this.playSoundEffect(SoundEffectConstants.CLICK);
		this.itemListener.onItemClick(v.getId(), v.getTag());
	}

	public void setMarginAndPadding(InsetsProvider ip)
	{
		leftMargins = ip.getStartInsets();
		rightMargins = ip.getEndInsets();

		ViewStyles.applyMarginsToViews(leftMargins, this.contentLayout);
		ViewStyles.applyPaddingToViews(rightMargins, this.contentLayout);
		
		margins = ip.getMargin(0);
		styleRight2 = ip.getPadding(0);

	}
}
