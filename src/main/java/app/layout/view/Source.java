package app.layout.view;

import app.error.input.KeyListener;
import app.layout.style.Orientation;
import app.wire.item.ItemType;

public interface Source {

    public Orientation getDefaultStyle();

    public Orientation getRootStyle();

    public ItemType[] getLayers();

    /**
     * Computes values for the range given by start and count, using the handler.
     */
    public int[] computeValues(int start, int count, KeyListener handler);

}
