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
}
