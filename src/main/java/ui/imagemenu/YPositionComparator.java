/*
 * Orders options by yPos alone and returns 0 for equal yPos whatever their xPos; both arguments
 * must be MenuOption.
 */
package ui.imagemenu;

import java.util.Comparator;

public class YPositionComparator implements Comparator
{

    @Override
    public int compare(Object lhs, Object rhs) {
        int i = 0;
        MenuOption l = (MenuOption) lhs;
        MenuOption r = (MenuOption) rhs;
        if(l.yPos < r.yPos) i = -1;
        else if(l.yPos > r.yPos) i = 1;
        return i;
    }
}
