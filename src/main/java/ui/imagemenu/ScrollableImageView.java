/*
 * Shows a base image with option icons baked into one overlay bitmap, lets the user drag that
 * overlay within the view, and hit-tests taps against options in bitmap coordinates. onTouch turns
 * drags into deltaX/deltaY and invalidates. onDraw then moves offsetX/offsetY by that delta, or,
 * when panPending is set, centers the view on scrollX/scrollY. The resulting offset goes to the
 * scroll listener's shiftTouchTargets, cast to ImageMenuView: at once after a pan, or through a
 * one-second debounce after a drag.
 */
package ui.imagemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.calendar.view.ImageMenuView;

import image.header.view.ViewFactory;

import java.util.ArrayList;

public class ScrollableImageView extends View implements View.OnTouchListener
{
	public Bitmap baseBitmap;
	public Bitmap overlayBitmap;
	public Canvas canvas;
	public OptionListener selectionListener;
	public ScrollListener listener;
	public ArrayList<MenuOption> options;

	public float downX = 0, downY = 0;
	public float offsetX = 0, offsetY = 0;
	public float scrollX = 0, scrollY = 0;
	public float deltaX = 0, deltaY = 0;
	
	/**
	 * Chooses the onDraw branch; onDraw resets it to false after every draw, so a pan request
	 * lasts one frame.
	 */
	public boolean panPending = false;
	
	public final Paint paint = new Paint();
	public final Display display;
	
	/**
	 * Bound to the main looper so the scroll runnable runs on the UI thread.
	 */
	public Handler handler= new Handler(Looper.getMainLooper());
	// reports the current offset once scrolling has paused
    public Runnable scrollRunnable = new Runnable() 
    {
        public void run() 
        {
        	((ImageMenuView) listener).shiftTouchTargets(offsetX, offsetY);
        }
    };

	public ScrollableImageView(Context context, Bitmap base, ArrayList<MenuOption> opts, OptionListener selectionListener, ScrollListener scrollListener) 
	{
		super(context);

		this.listener = scrollListener;
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		
		baseBitmap = base;

		// The overlay matches the base's size and holds the base plus icons; ARGB_4444 stores two
		// bytes per pixel.
		overlayBitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_4444);
		canvas = new Canvas(overlayBitmap);

		options = opts;

		Paint paint = new Paint();

		canvas.drawBitmap(baseBitmap, new Matrix(), paint);

		for(MenuOption o: opts)
		{
			Bitmap bitmap = o.getCurrentBitmap();
			int pX = o.xPos;
			int pY = o.yPos;

			int tX = ViewFactory.centerOffset(pX, baseBitmap.getWidth(), bitmap.getWidth());
			int tY = ViewFactory.centerOffset(pY, baseBitmap.getHeight(), bitmap.getHeight());

			o.xPos = tX;
			o.yPos = tY;
			o.setCenter(tX + bitmap.getWidth() / 2, tY + bitmap.getHeight() / 2);
			o.size = bitmap.getWidth();

			canvas.drawBitmap(bitmap, tX, tY, paint);

			// originX/originY keep the laid-out corner alongside xPos/yPos.
			o.originX = tX;
			o.originY = tY;
		}

		setOnTouchListener(this);

		this.selectionListener = selectionListener;
	}

	/**
	 * Clears the overlay and draws the base and the new options on it, placed as the constructor
	 * places them.
	 */
	public void setOptions(ArrayList<MenuOption> opts)
	{
		options = opts;

		Paint clear = new Paint();
		clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		// CLEAR sets every pixel to transparent so icons from the previous set do not remain.
		canvas.drawPaint(clear);

		Paint paint = new Paint();
		canvas.drawBitmap(baseBitmap, new Matrix(), paint);

		for(MenuOption o: opts)
		{
			Bitmap bitmap = o.getCurrentBitmap();
			int tX = ViewFactory.centerOffset(o.xPos, baseBitmap.getWidth(), bitmap.getWidth());
			int tY = ViewFactory.centerOffset(o.yPos, baseBitmap.getHeight(), bitmap.getHeight());

			o.xPos = tX;
			o.yPos = tY;
			o.setCenter(tX + bitmap.getWidth() / 2, tY + bitmap.getHeight() / 2);
			o.size = bitmap.getWidth();

			canvas.drawBitmap(bitmap, tX, tY, paint);

			o.originX = tX;
			o.originY = tY;
		}
		invalidate();
	}

	/**
	 * EXACTLY returns the spec size; AT_MOST caps the fallback, e.g. display 480 with an AT_MOST
	 * 300 spec gives 300; UNSPECIFIED returns the fallback as is.
	 */
	public final int measureDimension(int measureSpec, int totalWidth) 
	{
	    int result;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);

	    if (specMode == MeasureSpec.EXACTLY) 
	    {
	        result = specSize;
	    } 
	    else 
	    {
	        result = totalWidth;
	        if (specMode == MeasureSpec.AT_MOST) 
	        {
	            result = Math.min(result, specSize); 
	        }
	    }

	    return result;
	}
	
	/**
	 * Returns the first selected option's index in list order, or 1 when none is selected.
	 */
	public int getCurrentSelectedIndex()
	{
		for(MenuOption m: options)
			if(m.selected)
				return m.index;
		
		return 1;
	}

	public Bitmap getOverlayBitmap()
	{
		return overlayBitmap;
	}

	@Override
	public void onDraw(Canvas canvas) 
	{
		if(overlayBitmap == null) return;
		
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		// A delta is applied only if the new offset stays strictly between view size minus bitmap
		// size and zero; otherwise the whole delta is dropped, not clamped. With a 480-wide view
		// and a 1000-wide bitmap, offsetX must stay within (-520, 0), so -10 plus 15 leaves it at
		// -10.
		if(!panPending)
		{
			if (offsetX +deltaX < 0 && offsetX + deltaX > getMeasuredWidth()-overlayBitmap.getWidth()-0)
			{
				offsetX += deltaX;
			}
		
			if (offsetY +deltaY < 0 && offsetY + deltaY > getMeasuredHeight()-overlayBitmap.getHeight()-0)
			{
				offsetY += deltaY;
			}
			
			canvas.drawBitmap(overlayBitmap, offsetX, offsetY, paint);
			
            // Removing before reposting means the runnable fires only once a full second passes
            // with no drag-branch draw.
            handler.removeCallbacks(scrollRunnable);
            handler.postDelayed(scrollRunnable, 1000L);
		}
		else
		{
			// clamp the requested position to the bitmap bounds, otherwise center it in the view
			boolean atFixedWidth = false;
			// With a 480-wide view and a 1000-wide base, scrollX 600 becomes 360 below and offsetX
			// -360, putting bitmap x 600 at the view's center; scrollX 100 pins to 1, and 900 pins
			// to 520, showing the right edge.
			if(scrollX < width/2) 
			{
				scrollX = 1;
				atFixedWidth = true;
			}
			
			if(scrollX > baseBitmap.getWidth() - width/2) 
			{
				scrollX = baseBitmap.getWidth() - width;
				atFixedWidth = true;
			}
			
			boolean atFixedHeight = false;
			if(scrollY < height/2) 
			{
				scrollY = 1;
				atFixedHeight = true;
			}
			
			// A base shorter than the view stays pinned to the top.
			if(baseBitmap.getHeight() < height)
			{
				scrollY = 1.0f;
				atFixedHeight = true;
			}
			else if(scrollY > baseBitmap.getHeight() - height/2) 
			{
				scrollY = baseBitmap.getHeight() - height;
				atFixedHeight = true;
			}
			
			if(!atFixedWidth) scrollX -= width/2;
			if(!atFixedHeight) scrollY -= height/2;
			
			offsetX = -scrollX;
			offsetY = -scrollY;
			
			canvas.drawBitmap(overlayBitmap, offsetX, offsetY, paint);
			
			((ImageMenuView) listener).shiftTouchTargets(offsetX, offsetY);
		}

		panPending = false;
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Without an exact size the view asks for the whole display, or as much as the parent
		// allows.
		int width = measureDimension(widthMeasureSpec, display.getWidth());
		int height = measureDimension(heightMeasureSpec, display.getHeight());
	    setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			// The raw screen point becomes the drag's starting reference.
			downX = event.getRawX();
			downY = event.getRawY();

			for(MenuOption o: options)
			{
				// Subtracting the offset maps view coordinates onto the bitmap: with offsetX -200,
				// a touch at x 100 tests bitmap x 300.
				if(o.containsPoint(event.getX() - offsetX, event.getY() - offsetY))
				{
					if(o.selected)
					{
						((ImageMenuView)selectionListener).onOptionClick(o);
					} 
					else 
					{
						for(MenuOption p: options) 
							p.selected = false;
						
						o.selected = true;
						
						((ImageMenuView)selectionListener).onOptionSelect(o);
					}
					// A hit ends handling at once: an already selected option reports a click, and
					// any other becomes the only selected one and reports a select.
					return true;
				}
			}
		} 
		else if (event.getAction() == MotionEvent.ACTION_MOVE) 
		{
			float x = event.getRawX();
			float y = event.getRawY();

			// Each move yields only the step since the previous event, then becomes the new
			// reference, so onDraw adds small increments.
			deltaX = x - downX;
			deltaY = y - downY;

			downX = x;
			downY = y;

			invalidate();
		}

		return true;
	}

	/**
	 * Marker interface; the listener is cast to the image-menu screen (ImageMenuView).
	 */
	public interface ScrollListener {
	}
}
