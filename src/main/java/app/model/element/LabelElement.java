/*
 * Declares a label element with exactly the same member list as ButtonElement, so a class
 * implementing both satisfies each shared signature once. The two differ only in supertypes: this
 * one inherits RecordQuery where ButtonElement inherits ItemQuery.
 */
package app.model.element;

import app.wire.survey.ItemLayout;
import app.wire.survey.ScreenGroup;

/**
 * Метка на экране.
 */
public interface LabelElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.SizeProvider, app.api.query.StateQuery,
        app.api.query.RecordQuery, app.api.query.IntQuery,
        ItemLayout {
    /** Члены, которые вызывают экраны. */
    public short getAnswer(int index);
    /** Текст ответа, который показывает пункт меню. */
    public String getAnswerText(int index);
    public String getAnswerHint(int index);
    public String getAnswerId(int index);
    public int getElementId();
    public int getFocusIndex();
    public int getItemCount();
    public byte getItemFlag(int index);
    public byte getItemType(int index);
    public app.layout.style.Insets getMargins(int index);
    public boolean getSearchOptions();
    public String getSearchText();
    public boolean isDeferredItem(int index);
    public boolean isPendingItem(int index);
}
