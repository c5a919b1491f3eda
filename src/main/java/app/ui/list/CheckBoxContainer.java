/*
 * A vertical LinearLayout that fills its parent and carries its class name as content description;
 * its addView(View, int) and removeView only call the superclass, so children behave as in a plain
 * LinearLayout.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CheckBoxContainer extends LinearLayout
{
	public CheckBoxContainer(final Context ctx)
	{
		super(ctx);

		this.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		this.setOrientation(LinearLayout.VERTICAL);

		setContentDescription("CheckBoxContainer");
	}

	@Override
	public void addView(View child, int index)
	{
		super.addView(child, index);
	}

	@Override
	public void removeView(View child)
	{
		super.removeView(child);
	}
}
