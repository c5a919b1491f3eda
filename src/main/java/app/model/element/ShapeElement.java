package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Графическая фигура на холсте.
 */
public interface ShapeElement extends ScreenGroup,
        app.api.query.EmptyCheck,
        app.api.session.SessionActive {

    /** Проверить заливку */
    public boolean isFilled();

    /** Проверить внешнюю обводку */
    public boolean isOutlined();

    /** Получить внешние отступы */
    public app.layout.style.Insets getMargins();

    /** Получить выравнивание */
    public byte getAlignment();

    /** Видимость фигуры */
    public boolean isVisible();

    /** Имя фигуры */
    public String getName();

    /** Отступы */
    public app.layout.style.Insets getPadding();

    /** Ключ фигуры */
    public short getKey();

    /** Заголовок */
    public String getTitle();

    /** Ориентация фигуры */
    public app.layout.style.Orientation getOrientation();

    /** Вид/стиль фигуры */
    public byte getStyle();

    /** Направление фигуры */
    public app.layout.style.Orientation getDirection();

    /** Данные пути фигуры */
    public byte[] getPathData();

    /** Заблокирована */
    public boolean isLocked();

    /** Подпись фигуры */
    public String getCaption();
}
