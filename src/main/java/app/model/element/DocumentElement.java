/*
 * Declares a document element that extends ScreenGroup, SizedElement, ItemLayout, SessionActive
 * and 31 interfaces from app.api.query. On top of these it adds per-item getters taking an int
 * index and group-level members taking a byte key. The byte returned by getGroupId and
 * getParentGroupId matches that key type, so group ids flow between these calls without casts.
 * markInputError is the only void member.
 */
package app.model.element;

import app.wire.survey.ItemLayout;
import app.wire.survey.ScreenGroup;

/**
 * Документ — составной элемент, объединяющий многие виды запросов.
 */
public interface DocumentElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.CountQuery, app.api.query.NameQuery,
        app.api.query.IndexQuery, app.api.query.SizeProvider,
        app.api.query.FlagQuery, app.api.query.ObjectLookup,
        app.api.query.TypedQuery, app.api.query.TextLookup,
        app.api.query.StringArrayQuery, ItemLayout,
        app.api.query.FloatQuery, app.api.query.ByteCodeQuery,
        app.api.query.ListQuery, app.api.query.IntQuery,
        app.api.query.RecordQuery, app.api.query.KeyQuery,
        app.api.query.ByteValueQuery, app.api.query.SourceQuery,
        app.api.query.NameLookup, app.api.query.PredicateQuery,
        app.api.query.FlagCheck, app.api.query.ByteReader,
        app.api.query.StringCheck, app.api.query.StateQuery,
        app.api.query.FlagLookup, app.api.query.CommandQuery,
        app.api.query.TitleQuery, app.api.query.BoolQuery,
        app.api.query.ByteQuery, app.api.query.ItemQuery,
        app.api.session.SessionActive, app.api.query.ResultQuery {
    /** Члены, которые вызывают экраны. */
    public short getAnswerId(int index);
    public String getAnswerKey(int index);
    /**
     * Takes an int index plus a String and returns a String key. It is the only getter here that
     * combines an index with a text argument.
     */
    public String getAnswerKeyForValue(int arg0, String arg1);
    public int getBackgroundColor(int index);
    public byte getBorderStyle(int index);
    /**
     * The box members return a count, a boolean, an int[] of types and a String[] of values per
     * index. The signatures do not constrain the array lengths.
     */
    public int getBoxCount(int index);
    public boolean getBoxPattern(int index);
    public int[] getBoxTypes(int index);
    public String[] getBoxValues(int index);
    public byte getClickAction(int index);
    public byte getDateType(int index);
    public byte getDecimalPlaces(int index);
    public String getDelimiters(int index);
    public Object getEditorState(int index);
    public byte getElementType(int index);
    public int getFocusIndex();
    public byte getGroupAction(int index);
    /**
     * First of the byte-keyed group members. Method invocation never narrows a constant, so
     * getGroupAlignment(3) fails to compile and must be written getGroupAlignment((byte) 3).
     */
    public byte getGroupAlignment(byte index);
    public boolean getGroupColumnCount(byte index);
    /**
     * Returns a byte, the same type the group members take, so the result can be passed to
     * getGroupItems or getGroupSpacing directly.
     */
    public byte getGroupId(int index);
    public int[] getGroupItems(byte index);
    /**
     * Unlike the byte-keyed group members, getGroupKey and getGroupName take an int index.
     */
    public short getGroupKey(int index);
    public String getGroupName(int index);
    public byte getGroupSpacing(byte index);
    public String getHelpText(int index);
    public byte getIconType(int index);
    public android.graphics.Bitmap getImage(int index);
    public byte getInfoAlignment(int index);
    public byte getInfoStyle(int index);
    /**
     * Returns a single ValueSpec per index, while getListValues returns a ValueSpec array for the
     * same kind of index.
     */
    public app.wire.survey.ValueSpec getInfoValue(int index);
    public boolean getInputConfig();
    public boolean getSearchOptions();
    public int getItemBackgroundColor(int index);
    public int getItemCount();
    public byte getItemType(int index);
    public String getLabel(int index);
    public byte getLabelPlacement(int index);
    public app.layout.style.Orientation getLabelStyle(int index);
    public byte getLabelWidth(int index);
    public app.wire.survey.ValueSpec[] getListValues(int index);
    public app.layout.style.Insets getMargins(int index);
    public int getMaxValue(int index);
    public int getMinValue(int index);
    public app.layout.style.Insets getPaddings(int index);
    /**
     * Takes and returns a byte, so lookups can be chained without casts, as in
     * getParentGroupId(getParentGroupId(g)).
     */
    public byte getParentGroupId(byte index);
    /**
     * A separate no-argument int from getFocusIndex. Both are element-wide rather than per-item.
     */
    public int getPendingFocusIndex();
    public Object getPictureConfig();
    public int getPictureIndex(int index);
    public byte getPictureType(int index);
    public int[] getPictureValues(int index);
    public String getPlaceholder(int index);
    public app.layout.style.Orientation getPlaceholderStyle(int index);
    public String getQuestionId();
    public byte getRestrictionType(int index);
    public String getSearchText();
    public boolean getSelectionState(int index);
    public app.layout.style.Settings2 getSettings();
    public int getStepValue(int index);
    public app.layout.style.Orientation getTextStyle(int index);
    public String getValue(int index);
    public int getVisibleLines(int index);
    public boolean hasBackgroundColor(int index);
    public boolean hasItemBackground(int index);
    /**
     * Overloaded with isGroupExpanded(byte). A byte argument selects the primitive version, a Byte
     * object selects this one, and a literal null can match only this one.
     */
    public boolean isGroupExpanded(Byte value);
    public boolean isGroupExpanded(byte index);
    public boolean isGroupHeader(int index);
    public boolean isHelpEnabled(int index);
    public boolean isHiddenGroup(int index);
    public boolean isHorizontalGroup(byte index);
    public boolean isInGroup(int index);
    public boolean isInHorizontalGroup(int index);
    public boolean isNotifyOnFocusLoss(int index);
    public boolean isRestrictionBlocking(int index);
    /**
     * Takes an int index plus an int array. It is the only member here with an array parameter.
     */
    public boolean isShownInGroup(int arg0, int[] arg1);
    public boolean isStandalone(int index);
    /**
     * The one void member, taking an int index with no throws clause. Any failure can escape only
     * as an unchecked exception.
     */
    public void markInputError(int index);
}
