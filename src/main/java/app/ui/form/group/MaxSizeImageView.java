/*
 * An ImageView that, before normal measuring, lowers the incoming width and height sizes to
 * getMaxWidth and getMaxHeight while keeping each spec's mode. For example, an exact width of 800
 * with a max width of 300 is measured as exactly 300.
 */
package app.ui.form.group;

import android.content.Context;
import android.widget.ImageView;

public class MaxSizeImageView extends ImageView
{
	public MaxSizeImageView(Context context)
	{
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec,int heightMeasureSpec)
	{
		// Get the View bounds
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxWidth = getMaxWidth();
		if (width > maxWidth)
		{
			width = maxWidth;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,MeasureSpec.getMode(widthMeasureSpec));
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int maxHeight = getMaxHeight();
		if (height > maxHeight)
		{
			height = maxHeight;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.getMode(heightMeasureSpec));
		}
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}
}
