package app.model.element;

import app.wire.survey.ItemLayout;
import app.wire.survey.ScreenGroup;

/**
 * Составной элемент экрана.
 */
public interface CompositeElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.ByteValueQuery, app.api.query.SizeProvider,
        app.api.query.IntQuery, ItemLayout,
        app.api.query.StateQuery {
}
