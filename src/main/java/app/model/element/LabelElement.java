package app.model.element;

import app.wire.survey.ItemLayout;
import app.wire.survey.ScreenGroup;

/**
 * Метка на экране.
 */
public interface LabelElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.SizeProvider, app.api.query.StateQuery,
        app.api.query.RecordQuery, app.api.query.IntQuery,
        ItemLayout {
}
