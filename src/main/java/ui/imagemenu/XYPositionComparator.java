package ui.imagemenu;

import java.util.Comparator;

/**
 * Returns nonzero only when lhs is strictly above rhs, and then orders by xPos.
 */
public class XYPositionComparator implements Comparator
{

    @Override
    public int compare(Object lhs, Object rhs) {
        int i = 0;
        MenuOption l = (MenuOption) lhs;
        MenuOption r = (MenuOption) rhs;
        if(l.yPos < r.yPos)
        {
            if(l.xPos < r.xPos) i = -1;
            else if(l.xPos > r.xPos) i = 1;
        }
        return i;
    }
}
