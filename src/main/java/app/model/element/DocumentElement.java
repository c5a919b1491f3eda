package app.model.element;

import app.wire.survey.ItemLayout;
import app.wire.survey.ScreenGroup;

/**
 * Документ — составной элемент, объединяющий многие виды запросов.
 */
public interface DocumentElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.CountQuery, app.api.query.NameQuery,
        app.api.query.IndexQuery, app.api.query.SizeProvider,
        app.api.query.FlagQuery, app.api.query.ObjectLookup,
        app.api.query.TypedQuery, app.api.query.TextLookup,
        app.api.query.StringArrayQuery, ItemLayout,
        app.api.query.FloatQuery, app.api.query.ByteCodeQuery,
        app.api.query.ListQuery, app.api.query.IntQuery,
        app.api.query.RecordQuery, app.api.query.KeyQuery,
        app.api.query.ByteValueQuery, app.api.query.SourceQuery,
        app.api.query.NameLookup, app.api.query.PredicateQuery,
        app.api.query.FlagCheck, app.api.query.ByteReader,
        app.api.query.StringCheck, app.api.query.StateQuery,
        app.api.query.FlagLookup, app.api.query.CommandQuery,
        app.api.query.TitleQuery, app.api.query.BoolQuery,
        app.api.query.ByteQuery, app.api.query.ItemQuery,
        app.api.session.SessionActive, app.api.query.ResultQuery {

    /** Получить количество параграфов */
    public int getParagraphCount(int index);

    /** Проверить разрешённость типа */
    public boolean isTypeAllowed(byte type);

    /** Получить спецификации значений */
    public app.wire.survey.ValueSpec[] getValueSpecs(int value);

    /** Получить спецификацию значения по индексу */
    public app.wire.survey.ValueSpec getValueSpec(int index);
}
