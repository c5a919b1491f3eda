/*
 * Declares a composite element whose per-index members return answer ids and texts, element and
 * group types, margins, question ids and editable or locked flags. Element-wide members cover
 * focus, item count and search.
 */
package app.model.element;

import app.wire.survey.ItemLayout;
import app.wire.survey.ScreenGroup;

/**
 * Составной элемент экрана.
 */
public interface CompositeElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.ByteValueQuery, app.api.query.SizeProvider,
        app.api.query.IntQuery, ItemLayout,
        app.api.query.StateQuery {
    /** Члены, которые вызывают экраны. */
    public String getAnswerId(int index);
    public String getAnswerText(int index);
    public byte getElementType(int index);
    public int getFocusIndex();
    /**
     * Returns a byte per index, while getQuestionId returns a short, so the ranges differ:
     * -128..127 against -32768..32767.
     */
    public byte getGroupId(int index);
    public int getItemCount();
    public app.layout.style.Insets getMargins(int index);
    public short getQuestionId(int index);
    public String getSearchText();
    public boolean isEditable(int index);
    public boolean isLocked(int index);
    public boolean isSearchEnabled();
}
