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
}
