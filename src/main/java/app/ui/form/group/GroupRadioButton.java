/*
 * A radio button for one answer in a RadioChoiceGroup. bind installs a themed drawable, registers
 * the button as its own click listener and stores the callback. applyStyle then sets selection,
 * enablement, text, font, gravity, color and a left icon. A click reaches the callback only while
 * the button is not selected, so tapping the chosen answer again does nothing.
 */
package app.ui.form.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;

import app.connect.SplashScreenConfig;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;

import image.header.view.ViewFactory;

public class GroupRadioButton extends RadioButton implements View.OnClickListener
{
	public ItemClickListener callback;

	public GroupRadioButton(Context context)
	{
		super(context);
	}

	public void bind(final Bitmap bitmap,final boolean selected,final boolean isEnabled,final boolean compact,final String label,final Orientation style,final byte alignment,final Settings2 settings,final ItemClickListener lstener)
	{
		setButtonDrawable(ViewFactory.createRadioButtonDrawable(getContext(),settings,compact));
		setOnClickListener(this);
		this.callback = lstener;
		applyStyle(bitmap,selected,isEnabled,label,style,alignment);
	}

	public void applyStyle(final Bitmap icon,final boolean selected,final boolean isEnabled,final String label,final Orientation style,final byte alignment)
	{
		setSelected(selected);
		setEnabled(isEnabled);
		setText(label);
		final int color = style.color;
		setTypeface(ViewStyles.createTypeface(style));
		setTextSize(TypedValue.COMPLEX_UNIT_SP,SplashScreenConfig.getFontSize(style.vertical));
		// Alignment 1 gives right and 2 gives center; 0 and any other value give left. Left and
		// right are also vertically centered.
		switch (alignment)
		{
		case 0:
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			break;
		case 1:
			setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			break;
		case 2:
			setGravity(Gravity.CENTER);
			break;
		default:
			setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			break;
		}
		int textColor = style.color;
		if (textColor!=-1)
		{
			setTextColor(textColor);
		}
		else
		{
			setTextColor(color);
		}
		// The height is at least WidgetDimens.iconSize, and the icon is placed left of the text at
		// its intrinsic size with no gap.
		setMinimumHeight(WidgetDimens.iconSize);
		setCompoundDrawablesWithIntrinsicBounds(ViewStyles.createBitmapDrawable(icon,isEnabled),null,null,null);
		setCompoundDrawablePadding(0);

	}

	@Override
	public void onClick(View v)
	{
		// This checks isSelected, which applyStyle and RadioChoiceGroup set, not the checked
		// state. RadioChoiceGroup ignores the "X" userData and reads the index tag instead.
		if (callback != null && !this.isSelected())
		{
			callback.onItemClicked(this,"X");
		}
	}
}
