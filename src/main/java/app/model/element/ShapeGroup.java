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
}
