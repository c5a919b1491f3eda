/*
 * Declares the read-only indexed accessors that a block screen element must supply, on top of
 * ScreenGroup, SizedElement and four query interfaces. Every member takes a single int index,
 * except getFocusIndex and getItemCount, which take none.
 */
package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Блочный элемент экрана.
 */
public interface BlockElement extends ScreenGroup,
        SizedElement,
        app.api.query.SizeProvider,
        app.api.query.ArrayQuery,
        app.api.query.IntQuery, app.api.query.ShortQuery {
    /** Члены, которые вызывают экраны. */
    public byte getElementType(int index);
    public int getFocusIndex();
    public app.layout.style.Orientation getOrientation(int index);
    public byte getAlignment(int index);
    public byte[] getImageBytes(int index);
    public int getItemCount();
    public byte getLayoutPosition(int index);
    public app.layout.style.Insets getMargins(int index);
    public android.graphics.Bitmap getPreview(int index);
    public String getText(int index);
}
