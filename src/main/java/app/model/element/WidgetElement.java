/*
 * Declares a widget element with per-index answer keys, appearance, extra text, icon, action,
 * colours, item text and type, margins, match text and styles. Element-wide members give focus,
 * count, search mode and text, and settings. Three reply members return plain Object.
 */
package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Виджет экрана.
 */
public interface WidgetElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.SizeProvider, app.api.query.StateQuery,
        app.api.query.IntQuery, app.api.query.ByteQuery,
        app.api.query.FlagQuery, app.api.query.TypedQuery,
        app.api.query.TextLookup, app.api.query.ObjectLookup,
        app.api.query.PredicateQuery, app.api.query.FlagLookup,
        app.api.query.StringCheck {
    /** Члены, которые вызывают экраны. */
    public String getAnswerClientKey(int index);
    /**
     * Returns a short key per index, alongside getAnswerClientKey's String for the same index.
     */
    public short getAnswerKey(int index);
    public byte getAppearance(int index);
    public String getExtraText(int index);
    public byte getExtraTextFormat(int index);
    public app.layout.style.Orientation getExtraTextOption(int index);
    public int getFocusIndex();
    /**
     * Returns a Bitmap, while ChartElement's getIcon(int) returns Object. The two interfaces
     * therefore cannot share an implementation of this signature.
     */
    public android.graphics.Bitmap getIcon(int index);
    public byte getItemAction(int index);
    public int getItemBackgroundColor(int index);
    public int getItemCount();
    public String getItemText(int index);
    public byte getItemType(int index);
    public app.layout.style.Insets getMargins(int index);
    public String getMatchText(int index);
    public boolean getSearchMode();
    public String getSearchText();
    public app.layout.style.Settings2 getSettings();
    /**
     * Returns a boolean per index despite its name. getTextStyle returns the Orientation for the
     * same index.
     */
    public boolean getTextAppearance(int index);
    public app.layout.style.Orientation getTextStyle(int index);
    public boolean hasItemBackground(int index);
    public boolean isReasonDisplayed(int index);

    /** Значения ответов из сохранённых ответов: подписи, альтернативные тексты, значения. */
    public Object getFirstReplyValue();
    /**
     * getFirstReplyValue, getFirstReplyObject and getReplies return plain Object, so callers must
     * cast each result.
     */
    public Object getFirstReplyObject();
    public Object getReplies();
}
