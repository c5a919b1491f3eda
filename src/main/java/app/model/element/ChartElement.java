package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Диаграмма на основе данных.
 */
public interface ChartElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.ByteQuery, app.api.query.ObjectLookup,
        app.api.query.TypedQuery, app.api.query.PredicateQuery,
        app.api.query.FlagLookup {

    /** Проверить видимость серии */
    public boolean isSeriesVisible(int col);

    /** Получить количество точек серии */
    public int getPointCount(int level);

    /** Получить заголовок диаграммы */
    public String getChartTitle();

    /** Показывать ли метку */
    public boolean isShowLabel(int chartwidth);

    /** Получить имя серии */
    public String getSeriesName(int level);

    /** Получить метку оси */
    public String getAxisLabel(int ci);

    /** Получить путь/маршрут */
    public app.directions.Route2 getRoute();

    /** Получить тип карты */
    public String getMapType();

    /** Проверить видимость легенды */
    public boolean isLegendVisible();

    /** Проверить режим stacked */
    public boolean isStacked();

    /** Получить минимальное значение */
    public double getMinValue(int def);

    /** Получить максимальное значение */
    public double getMaxValue(int def);
}
