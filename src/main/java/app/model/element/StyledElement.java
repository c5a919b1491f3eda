package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Элемент со стилем оформления.
 */
public interface StyledElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.FlagQuery, app.api.query.TypedQuery,
        app.api.query.TextLookup, app.api.query.ObjectLookup,
        app.api.query.FlagLookup, app.api.query.StringCheck,
        app.api.query.IntQuery, app.api.query.SizeProvider,
        app.api.query.StateQuery, app.api.query.ByteQuery {
}
