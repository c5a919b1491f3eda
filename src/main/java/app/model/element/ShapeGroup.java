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

    /** Сгруппирован ли элемент */
    public boolean isGrouped();
}
