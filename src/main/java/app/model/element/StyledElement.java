/*
 * Declares a styled element whose per-item getters return text, icon and style for extra text,
 * colours, client keys, event type, font style, image, key, label, margins, orientation, padding,
 * style and type, plus highlight and selection flags. Element-wide members give focus, count,
 * search text and a quantity switch. It also inherits SizedElement and eleven query interfaces.
 */
package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Элемент со стилем оформления.
 */
public interface StyledElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.FlagQuery, app.api.query.TypedQuery,
        app.api.query.TextLookup, app.api.query.ObjectLookup,
        app.api.query.FlagLookup, app.api.query.StringCheck,
        app.api.query.IntQuery, app.api.query.SizeProvider,
        app.api.query.StateQuery, app.api.query.ByteQuery {
    /** Члены, которые вызывают экраны. */
    public String getExtraText(int index);
    public byte getExtraTextIcon(int index);
    public app.layout.style.Orientation getExtraTextStyle(int index);
    public int getFocusIndex();
    /**
     * getItemBackgroundColor and getItemForegroundColor return a plain int per index, so each
     * colour arrives as a single packed value rather than a colour object.
     */
    public int getItemBackgroundColor(int index);
    public String getItemClientKey(int index);
    public int getItemCount();
    public byte getItemEventType(int index);
    public byte getItemFontStyle(int index);
    public int getItemForegroundColor(int index);
    public android.graphics.Bitmap getItemImage(int index);
    /**
     * Returns a short key per item, while getItemClientKey returns a String for the same index.
     */
    public short getItemKey(int index);
    public String getItemLabel(int index);
    public app.layout.style.Insets getItemMargins(int index);
    public app.layout.style.Orientation getItemOrientation(int index);
    public app.layout.style.Insets getItemPadding(int index);
    /**
     * getItemStyle and getItemOrientation both return Orientation per index, but they are separate
     * methods.
     */
    public app.layout.style.Orientation getItemStyle(int index);
    public byte getItemType(int index);
    public String getSearchText();
    public boolean isItemHighlighted(int index);
    public boolean isItemSelected(int index);
    /**
     * The only element-wide boolean here. The highlight and selection flags above are per item.
     */
    public boolean isQuantityMode();
}
