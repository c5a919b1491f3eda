/*
 * Declares a media element whose member list is ButtonElement's without getItemFlag,
 * isDeferredItem and isPendingItem. Its supertypes add TypedQuery, TextLookup, ObjectLookup,
 * PredicateQuery, StringCheck and ObjectQuery.
 */
package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Медиа-элемент экрана.
 */
public interface MediaElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.SizeProvider, app.api.query.IntQuery,
        app.api.query.StateQuery, app.api.query.TypedQuery,
        app.api.query.TextLookup, app.api.query.ObjectLookup,
        app.api.query.PredicateQuery, app.api.query.StringCheck,
        app.api.query.ObjectQuery {
    /** Члены, которые вызывают экраны. */
    public short getAnswer(int index);
    /** Текст ответа, который показывает пункт меню. */
    public String getAnswerText(int index);
    public String getAnswerHint(int index);
    public String getAnswerId(int index);
    public int getElementId();
    public int getFocusIndex();
    public int getItemCount();
    public byte getItemType(int index);
    public app.layout.style.Insets getMargins(int index);
    public boolean getSearchOptions();
    public String getSearchText();
}
