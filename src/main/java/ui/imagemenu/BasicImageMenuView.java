/*
 * Builds one bitmap from a base image with each option's current icon drawn on top, shows it as
 * the view's image, and turns taps into selection events. The constructor and setOptions lay out
 * each option the same way. The option's stored xPos/yPos go through ViewFactory.centerOffset, the
 * result is written back into the option, and its center and size are set so
 * MenuOption.containsPoint can hit-test taps later. The canvas field stays bound to
 * composedBitmap, so every redraw paints into that bitmap. Each event casts the listener to
 * ImageMenuView.
 */
package ui.imagemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenlaro.client.android.muve.street.app.R;

import app.calendar.view.ImageMenuView;

import image.header.view.ViewFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class BasicImageMenuView extends ImageView implements View.OnTouchListener
{
    public Bitmap baseBitmap;
    public Bitmap composedBitmap;
    public Canvas canvas;
    public OptionListener listener;
    public ArrayList<MenuOption> options;
    
    public BasicImageMenuView(Context context, Bitmap base, ArrayList opts, OptionListener listener)
    {
        super(context);
        this.listener = listener;
        this.options = opts;
        this.baseBitmap = base;
        
        Context context1 = getContext();
        
        int baseWidth = baseBitmap.getWidth(), baseHeight = baseBitmap.getHeight();
        Bitmap bitmap = BitmapFactory.decodeResource(context1.getResources(), R.drawable.icondummy);
        
        // The composed bitmap is a drawable resource scaled to the base's width and height, so its
        // size matches the base drawn next at the origin.
        composedBitmap = ViewFactory.scaleBitmap(bitmap, baseWidth, baseHeight);
        canvas = new Canvas(composedBitmap);

        Paint paint = new Paint();

        canvas.drawBitmap(baseBitmap, new Matrix(), paint);
        
        Iterator<MenuOption> i = options.iterator();
        
        while(i.hasNext())
        {
            MenuOption o = i.next();            
            Bitmap currentBitmap = o.getCurrentBitmap();
            int pX = o.xPos, pY = o.yPos;
            int tX = ViewFactory.centerOffset(pX, baseBitmap.getWidth(), currentBitmap.getWidth());
            int tY = ViewFactory.centerOffset(pY, baseBitmap.getHeight(), currentBitmap.getHeight());
            // Replaces the option's input position with the laid-out top-left corner; the center
            // set next is what containsPoint tests, e.g. a 40×40 icon placed at (100, 60) gets
            // center (120, 80).
            o.xPos = tX;
            o.yPos = tY;
            o.setCenter(tX + currentBitmap.getWidth()/2, tY + currentBitmap.getHeight()/2);
            // Here size is taken from the icon height and serves containsPoint as the diameter of
            // the hit circle.
            o.size = currentBitmap.getHeight();
            canvas.drawBitmap(currentBitmap, tX, tY, paint);
        }
        
        setImageBitmap(composedBitmap);
        
        setOnTouchListener(this);
    }

    /**
     * Frees both bitmaps and nulls the fields; the two-argument setOptions then builds a new
     * composed bitmap because composedBitmap is null.
     */
    public void recycle() 
    {
        if(baseBitmap != null) 
        {
            baseBitmap.recycle();
            baseBitmap = null;
        }
        
        if(composedBitmap != null) 
        {
            composedBitmap.recycle();
            composedBitmap = null;
        }
    }
    
    /**
     * Requires a non-null baseBitmap, since its size is read for every option; options are laid
     * out first, then the composed bitmap is wiped and redrawn through the same canvas.
     */
    public void setOptions(ArrayList<MenuOption> options) 
    {
        this.options = options;
        
        Iterator<MenuOption> i = options.iterator();
        while(i.hasNext()) 
        {
            MenuOption o = i.next();            
            Bitmap currentBitmap = o.getCurrentBitmap();
            int pX = o.xPos, pY = o.yPos;
            int tX = ViewFactory.centerOffset(pX, baseBitmap.getWidth(), currentBitmap.getWidth());
            int tY = ViewFactory.centerOffset(pY, baseBitmap.getHeight(), currentBitmap.getHeight());
            o.xPos = tX;
            o.yPos = tY;
            o.setCenter(tX + currentBitmap.getWidth()/2, tY + currentBitmap.getHeight()/2);
            o.size = currentBitmap.getWidth();
        }

        Paint holo = new Paint();
        Paint xfer = new Paint();
        
        // clear the previous composition before redrawing
        xfer.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(xfer);
        
        // The base goes back first so the icons land on top of it.
        canvas.drawBitmap(baseBitmap, new Matrix(), holo);
        
        // This second pass draws at the positions the first pass stored, without laying them out
        // again.
        i = this.options.iterator();
        
        while(i.hasNext())
        {
            MenuOption o = i.next();
            Bitmap currentBitmap = o.getCurrentBitmap();
            int tX = o.xPos, tY = o.yPos;
            canvas.drawBitmap(currentBitmap, tX, tY, holo);
        }
        
        setImageBitmap(composedBitmap);
        // Requests a redraw so changes made inside the same bitmap object are shown.
        invalidate();
    }
    
    /**
     * Takes a new base bitmap, then lays out and draws the options on it as setOptions does. The
     * composed bitmap is made anew only when the base size changes.
     */
    public void setOptions(Bitmap base, ArrayList<MenuOption> options)
    {
        this.baseBitmap = base;
        if (composedBitmap == null || composedBitmap.getWidth() != base.getWidth() || composedBitmap.getHeight() != base.getHeight())
        {
            composedBitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(composedBitmap);
        }
        setOptions(options);
    }

    /**
     * Returns the index of the first selected option in list order, or 1 when no option is
     * selected.
     */
    public int getCurrentSelectedIndex() 
    {
        MenuOption m;
        Iterator<MenuOption> i = options.iterator();
        while(i.hasNext()) 
        {
            m = i.next();
            if(m.selected) return m.index;
        }
        return 1;
    }
    
    @Override
    public void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev)
    {
        // Action 1 is MotionEvent.ACTION_UP, so options react when the finger lifts rather than
        // when it lands.
        if (ev.getAction() == 1)
        {
            Iterator<MenuOption> i = options.iterator();
            while(i.hasNext())
            {
                MenuOption o = i.next();
                // Options are tested in list order and the break stops at the first hit, so where
                // circles overlap the earlier option wins.
                if(o.containsPoint(ev.getX(), ev.getY()))
                {
                    // Tapping the already selected option counts as a click; tapping another
                    // clears every option's flag, selects that one alone and reports a select.
                    if(o.selected)
                    {
                        ((ImageMenuView)listener).onOptionClick(o);    
                    } 
                    else
                    {
                        Iterator<MenuOption> j = options.iterator();
                        while(j.hasNext())
                            j.next().selected = false;
                        o.selected = true;
                        ((ImageMenuView)listener).onOptionSelect(o);
                    }
                    
                    break;
                }
            }
        }
        
        // Returning true for every event, ACTION_DOWN included, keeps the later ACTION_UP coming
        // to this listener.
        return true;
    }
}
