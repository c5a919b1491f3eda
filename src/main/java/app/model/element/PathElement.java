package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Путь, рисуемый на холсте.
 */
public interface PathElement extends ScreenGroup,
        app.api.query.EmptyCheck {

    /** Получить толщину обводки */
    public short getStrokeWidth();

    /** Получить путь строкой */
    public String getPathString();

    /** Получить число точек */
    public int getPointCount();

    /** Получить размер стрелки */
    public short getArrowSize();

    /** Получить бинарные данные пути */
    public byte[] getPathData();

    /** Получить метку пути */
    public String getPathLabel();

    /** Получить внешние отступы */
    public app.layout.style.Insets getMargins();

    /** Получить цвет заливки */
    public int getFillColor();

    /** Проверить замкнутость пути */
    public boolean isClosed();

    /** Проверить видимость */
    public boolean isVisible();

    /** Получить прозрачность */
    public int getOpacity();

    /** Получить цвет обводки */
    public int getStrokeColor();

    /** Получить метку точки по индексу */
    public String getPointLabel(int index);

    /** Получить маркер конца пути */
    public byte[] getMarker();

    /** Получить угол поворота */
    public int getRotation();

    /** Получить ориентацию стрелки */
    public app.layout.style.Orientation getArrowOrientation();

    /** Получить ссылку на цель */
    public String getLinkTarget();
}
