package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Блочный элемент экрана.
 */
public interface BlockElement extends ScreenGroup,
        SizedElement,
        app.api.query.SizeProvider,
        app.api.query.ArrayQuery,
        app.api.query.IntQuery, app.api.query.ShortQuery {
}
