package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Медиа-элемент экрана.
 */
public interface MediaElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.SizeProvider, app.api.query.IntQuery,
        app.api.query.StateQuery, app.api.query.TypedQuery,
        app.api.query.TextLookup, app.api.query.ObjectLookup,
        app.api.query.PredicateQuery, app.api.query.StringCheck,
        app.api.query.ObjectQuery {

    /** Проверить зацикливание */
    public boolean isLoopingAt(int cx);

    /** Получить массив индексов кадров */
    public int[] getFrameIndexes(int cx);
}
