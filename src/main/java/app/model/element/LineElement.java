package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Линия на холсте.
 */
public interface LineElement extends ScreenGroup,
        app.api.query.EmptyCheck {

    /** Получить внешние отступы */
    public app.layout.style.Insets getMargins();

    /** Получить выравнивание */
    public byte getAlignment();

    /** Проверить видимость линии */
    public boolean isVisible();

    /** Получить имя линии */
    public String getName();

    /** Получить отступы */
    public app.layout.style.Insets getPadding();

    /** Получить ключ линии */
    public short getKey();

    /** Получить заголовок */
    public String getTitle();

    /** Получить толщину линии */
    public short getThickness();

    /** Получить ориентацию линии */
    public app.layout.style.Orientation getOrientation();

    /** Получить стиль пера */
    public byte getStyle();

    /** Получить направление линии */
    public app.layout.style.Orientation getDirection();

    /** Получить подпись линии */
    public String getCaption();

    /** Получить тип штриховки */
    public byte getDash();
}
