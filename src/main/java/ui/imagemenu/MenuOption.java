/*
 * Holds one menu entry: normal and selected icons, a top-left position, an index and a label, and
 * a circular hit area made of center and size, which the menu views set during layout.
 */
package ui.imagemenu;

import android.graphics.Bitmap;
import android.graphics.Point;

public class MenuOption
{

    /**
     * A point is inside when its distance from center is at most size/2 with integer halving: size
     * 41 gives radius 20, so from center (50, 50) the point (70, 50) hits and (71, 50) misses.
     * Before setCenter runs, no point hits.
     */
    public boolean containsPoint(double targetX, double targetY) 
    {
        if(center == null) return false;
        
        double distanceToCenter = Math.sqrt(Math.pow(center.x - targetX, 2.0) + Math.pow(center.y - targetY, 2.0));
        
        if(distanceToCenter > size/2) return false;        

        return true;
    }

    public Bitmap getCurrentBitmap()
    {
        if(selected) return selectedBitmap;
        else return normalBitmap;
    }

    @Override
    public String toString()
    {
        return new String("ImageMenuOptionItem - index="+index+" xPos="+xPos+" yPos="+yPos+" isSelected="+selected);
    }

    public void setCenter(int x, int y) 
    {
        center = new Point(x,y);        
    }
    
    public final Bitmap normalBitmap;
    public final Bitmap selectedBitmap;
    public int xPos;
    public int yPos;
    public int size;
    public int originX; // starting point
    public int originY;
    public final int index;
    public boolean selected;
    public String label;
    public Point center;
    
    public MenuOption(Bitmap normal, Bitmap selected, int xPos, int yPos, int size, int index, boolean isSelected, String label)
    {
        normalBitmap = normal;
        selectedBitmap = selected;
        this.xPos = xPos;
        this.yPos = yPos;
        this.size = size;
        this.index = index;
        this.selected = isSelected;
        this.label = label;
    }
}
