package ui.imagemenu;

import java.util.Comparator;

/**
 * Orders by yPos, and by xPos among options at the same yPos.
 */
public class XYPositionComparator implements Comparator
{

    @Override
    public int compare(Object lhs, Object rhs) {
        int i = 0;
        MenuOption l = (MenuOption) lhs;
        MenuOption r = (MenuOption) rhs;
        if(l.yPos < r.yPos) i = -1;
        else if(l.yPos > r.yPos) i = 1;
        else
        {
            if(l.xPos < r.xPos) i = -1;
            else if(l.xPos > r.xPos) i = 1;
        }
        return i;
    }
}
