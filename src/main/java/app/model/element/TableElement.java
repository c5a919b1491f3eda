package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Табличный элемент с колонками и строками.
 */
public interface TableElement extends ScreenGroup,
        app.api.query.TitleQuery, app.api.query.metrics.MetricProvider,
        SizedElement, app.api.query.TypedQuery,
        app.api.query.SourceQuery, app.api.query.IntQuery,
        app.api.query.ShortQuery, app.api.query.FlagQuery,
        app.api.query.NameLookup, app.api.query.TextLookup {

    /** Получить ячейки заданного типа */
    public java.util.ArrayList getCellsOf(byte type);

    /** Получить тип колонки по индексу */
    public byte getColumnType(int row);

    /** Получить индексы колонок заданного типа */
    public int[] getIndexesOf(byte type);

    /** Получить ширину колонки по индексу */
    public float getColumnWidth(int row);

    /** Получить индексы по типу */
    public int[] getIndexesByType(byte type);

    /** Получить количество по типу */
    public int getCountOfType(byte type);

    /** Получить тип по умолчанию */
    public byte getDefaultType();

    /** Получить ориентацию колонки */
    public app.layout.style.Orientation getColumnOrientation(int row);

    /** Проверить видимость колонки */
    public boolean isColumnVisible(int row);

    /** Получить span колонки */
    public int getColumnSpan(int row);

    /** Получить выравнивание колонки */
    public byte getColumnAlign(int row);

    /** Форматировать значение */
    public String formatValue(int count, double location);

    /** Получить счётчик по типу */
    public int getCountForType(byte type);

    /** Получить выравнивание по умолчанию */
    public byte getDefaultAlign();

    /** Проверить наличие типа */
    public boolean hasType(byte type);

    /** Получить тип строки по индексу */
    public byte getRowType(int row);

    /** Получить высоту строки */
    public int getRowHeight(int row);

    /** Проверить доступность типа */
    public boolean isTypeEnabled(byte type);

    /** Получить ориентацию заголовка */
    public app.layout.style.Orientation getHeaderOrientation(int row);

    /** Разрешить имя по типу */
    public String resolveName(byte type, String name);

    /** Получить текст заголовка по индексу */
    public String getHeaderText(int row);

    /** Получить вес строки */
    public float getRowWeight(int row);

    /** Получить индексы строк по типу */
    public int[] getRowsByType(byte type);
}
