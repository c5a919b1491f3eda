/*
 * Declares a note element with a focus index, an item count, and per-index item type and margins,
 * alongside SizedElement and four query interfaces.
 */
package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Текстовое примечание на экране.
 */
public interface NoteElement extends ScreenGroup,
        SizedElement,
        app.api.query.SizeProvider,
        app.api.query.SortQuery,
        app.api.query.IntQuery, app.api.query.ShortQuery {
    /** Члены, которые вызывают экраны. */
    public int getFocusIndex();
    public int getItemCount();
    public byte getItemType(int index);
    public app.layout.style.Insets getMargins(int index);
}
