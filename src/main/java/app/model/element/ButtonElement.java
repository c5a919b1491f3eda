/*
 * Declares what a button element exposes: per-index answer, text, hint, flag, type and margin
 * getters, and element-wide id, focus, count and search values. Implementers also owe getSize from
 * SizedElement and the members of each inherited query interface. The declared member list is
 * identical to LabelElement's, so one class implementing both interfaces satisfies each shared
 * signature with a single method.
 */
package app.model.element;

import app.wire.survey.ItemLayout;
import app.wire.survey.ScreenGroup;

/**
 * Кнопка на экране.
 */
public interface ButtonElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.ItemQuery, app.api.query.SizeProvider,
        app.api.query.IntQuery, app.api.query.StateQuery,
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
