/*
 * Declares default and root styles, the item types, and computeWeights over a start, a count and a
 * KeyListener.
 */
package app.layout.view;

import app.error.input.KeyListener;
import app.layout.style.Orientation;
import app.wire.item.ItemType;

public interface Source {

    public Orientation getDefaultStyle();

    public Orientation getRootStyle();

    public ItemType[] getItemTypes();

    public int[] computeWeights(int start, int count, KeyListener handler);

}
