/*
 * A LinearLayout that, once wrapping is enabled, records its height after the next global layout
 * and then chooses between that fixed height and wrap-content. wrapView measures the content at
 * the current width with unlimited height. If the content is taller than maxHeight, the layout
 * keeps the recorded height; otherwise it wraps. observePreDraw sets layoutReady on the next
 * pre-draw, and from then on each size change queues another wrapView for the following pre-draw.
 */
package app.ui.form.group;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class WrappingLinearLayout extends LinearLayout
{
	public int maxHeight;
	public int fullHeight;

	public boolean wrapEnabled = false;
	public boolean layoutReady = false;

	public WrappingLinearLayout(Context ctx)
	{
		super(ctx);
		fullHeight = 0;
	}

	public static void wrapView(WrappingLinearLayout layout)
	{
		// Clearing layoutReady means a size change caused by the new params queues no further wrap
		// until the next pre-draw sets it again.
		layout.layoutReady = false;
		// Width is exact and height UNSPECIFIED, so the measured height is the content's natural
		// height. With maxHeight 600, content needing 900 keeps the fixed 600, while content
		// needing 400 switches to wrap content.
		layout.measure(View.MeasureSpec.makeMeasureSpec(layout.getWidth(),View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
		if (layout.getMeasuredHeight() > layout.maxHeight)
		{
			layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,layout.fullHeight));
			layout.observePreDraw();
			Log.i("movii","- not  WRAPPED");
		}
		else
		{
			layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			layout.observePreDraw();

			Log.i("movii","+ WRAPPED");
		}
	}

	public final void observePreDraw()
	{
		if (getViewTreeObserver().isAlive())
		{
			// Returning false cancels that one draw pass, so the next pass draws the adjusted
			// layout.
			getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
			{
				@Override
				public boolean onPreDraw()
				{
					if (getViewTreeObserver().isAlive())
					{
						getViewTreeObserver().removeOnPreDrawListener(this);
						layoutReady = true;
					}
					return false;
				}
			});
		}
	}

	public void setWrapEnabled(boolean enabled)
	{
		Log.i("movii","wrapViewIfNecessary");
		wrapEnabled = enabled;
		if (wrapEnabled)
		{
			if (getViewTreeObserver().isAlive())
			{
				// The listener removes itself, so the heights are captured once per enable call;
				// each further call to setWrapEnabled(true) adds another one-shot listener.
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						Log.i("movii","isAlive = " + getViewTreeObserver().isAlive());
						if (getViewTreeObserver().isAlive())
						{
							getViewTreeObserver().removeOnGlobalLayoutListener(this);
							// Both heights take the size from that first layout, which becomes the
							// limit that wrapView compares against.
							maxHeight = getHeight();
							fullHeight = getHeight();
							Log.i("movii","wrapViewIfNecessary() -> onPreDraw(), layoutHeight = " + fullHeight);
							wrapView(WrappingLinearLayout.this);
						}
					}
				});
			}
		}
	}

	@Override
	public void onSizeChanged(int w,int h,int oldw,int oldh)
	{
		// Size changes are ignored while wrapping is off or before the first wrap has reached a
		// pre-draw.
		if (layoutReady && wrapEnabled)
		{
			if (getViewTreeObserver().isAlive())
			{
				getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
				{
					@Override
					public boolean onPreDraw()
					{
						if (getViewTreeObserver().isAlive())
						{
							getViewTreeObserver().removeOnPreDrawListener(this);
							wrapView(WrappingLinearLayout.this);
						}
						return false;
					}
				});
			}
		}
	}
}
