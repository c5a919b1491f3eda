/*
 * Declares a group of shapes with per-index item ids, keys, values, alignment, images and row
 * types, plus answer tiles. The tiles carry byte count bounds, float value bounds, a fill colour,
 * padding and String formatting. It extends SizedElement and thirteen app.api.query interfaces. No
 * member returns void, so the contract is read-only.
 */
package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Группа фигур.
 */
public interface ShapeGroup extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.CompositeQuery, app.api.query.ContentQuery,
        app.api.query.QueryReader, app.api.query.TextQuery,
        app.api.query.FilterQuery, app.api.query.ValueQuery,
        app.api.query.MetaQuery, app.api.query.SlotQuery,
        app.api.query.RefQuery, app.api.query.LabelQuery,
        app.api.query.ByteQuery {
    /** Члены, которые вызывают экраны. */
    public int getAnswerIndex();
    public byte getHorizontalAlign(int index);
    public Object getImage(int index);
    public int getItemCount();
    public String getItemId(int index);
    public short getItemKey(int index);
    public String getItemValue(int index);
    public byte getMenuType(int index);
    public byte getRowType(int index);
    public byte getSelectionMode();
    public byte getVerticalAlign(int index);
    public boolean isEditable(int index);
    public boolean isVertical();

    /** Тайлы ответов: размеры, границы значений и форматирование. */
    public byte getMinCount(int index);
    public byte getMaxCount(int index);
    public byte getOffset(int index);
    public int getFillColor(int index);
    public int getPaddingSize(int index);
    /**
     * getMinValue, getMaxValue and parseFloatValue return a primitive float per index, so none of
     * them can signal "absent" with null.
     */
    public float getMinValue(int index);
    public float getMaxValue(int index);
    public float parseFloatValue(int index);
    /**
     * formatValue, formatMaxValue and formatRatio return Strings per index. They take no format
     * argument, so any formatting rule lives in the implementation.
     */
    public String formatValue(int index);
    public String formatMaxValue(int index);
    public String formatRatio(int index);
    public boolean isDerived(int index);
    public boolean isBounded(int index);
    public boolean isValueRequired(int index);
    public boolean isTentative(int index);
    public boolean isDropdown(int index);
    public boolean isNumericCell(int index);
    /**
     * The only tile member without an index.
     */
    public boolean isReady();
}
