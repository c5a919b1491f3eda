/*
 * Declares a chart element with per-index coordinates as double latitude and longitude, marker
 * colour, icon, action, key and type getters, and read-only and draggable flags. Element-wide
 * members cover the route, map type, travel mode and location switches.
 */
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

    /** Получить путь/маршрут */
    public app.directions.Route2 getRoute();

    /** Получить тип карты */
    public String getMapType();

    /** Члены, которые вызывают экраны. */
    public String getAnswerClientKey(int index);
    public short getAnswerKey(int index);
    public String getCoordinateSeparator(int index);
    public Object getIcon(int index);
    public byte getItemAction(int index);
    public int getItemCount();
    public byte getItemType(int index);
    public double getLatitude(int index);
    public double getLongitude(int index);
    public int getMarkerColor(int index);
    /**
     * Takes a boxed Integer and has no int overload, so an int argument is autoboxed and a null
     * reference also compiles.
     */
    public app.layout.style.Orientation getTextStyle(Integer value);
    public String getTravelMode();
    public boolean hasRoute();
    public boolean isDraggable(int index);
    public boolean isMyLocationEnabled();
    public boolean isReadOnly(int index);
}
