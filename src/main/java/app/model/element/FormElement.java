/*
 * Declares a form element whose per-index members return bitmaps, alignment, ids, labels, margins,
 * orientation, padding, text, values, x and y positions, menu type and selection state.
 * Element-wide members return border size and radius, label, response index, selection mode, a
 * source image and layout switches.
 */
package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Элемент-форма.
 */
public interface FormElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.ByteQuery, app.api.query.TypedQuery,
        app.api.query.ObjectLookup, app.api.query.FlagLookup {

    /** Проверить прокрутку */
    public boolean isScrollable();

    /** Члены, которые вызывают экраны. */
    public android.graphics.Bitmap getBitmap(int index);
    /**
     * getBorderHeight and getBorderRadius take no index, so they describe the element as a whole
     * rather than one item.
     */
    public int getBorderHeight();
    public int getBorderRadius();
    public byte getItemAlign(int index);
    public int getItemCount();
    public short getItemId(int index);
    public String getItemLabel(int index);
    public app.layout.style.Insets getItemMargins(int index);
    public app.layout.style.Orientation getItemOrientation(int index);
    public app.layout.style.Insets getItemPadding(int index);
    public String getItemText(int index);
    public String getItemValue(int index);
    /**
     * getItemX and getItemY each return an int per index. A position needs two calls with the same
     * index.
     */
    public int getItemX(int index);
    public int getItemY(int index);
    public String getLabel();
    public byte getMenuType(int index);
    public int getResponseIndex();
    public byte getSelectionMode();
    /**
     * A no-argument Bitmap, separate from the per-index getBitmap(int).
     */
    public android.graphics.Bitmap getSourceImage();
    public boolean isCaptionShown();
    public boolean isItemSelected(int index);
    public boolean isWrappingContent();
}
