package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Путь, рисуемый на холсте.
 */
public interface PathElement extends ScreenGroup,
        app.api.query.EmptyCheck {

    /** Получить толщину обводки */
    public short getStrokeWidth();

    /** Получить внешние отступы */
    public app.layout.style.Insets getMargins();

    /** Получить цвет заливки */
    public int getFillColor();

    /** Проверить видимость */
    public boolean isVisible();

    /** Получить прозрачность */
    public int getOpacity();

    /** Получить цвет обводки */
    public int getStrokeColor();

    /** Получить угол поворота */
    public int getRotation();

    /** Члены, которые вызывают экраны. */
    public String getAnswerId();
    public short getAnswerKey();
    public String getCountId();
    public short getCountKey();
    public String getImageName();
    public int getOptionCount();
    public String getOptionLabel(int index);
    public byte[] getSignatureBytes();
    public byte[] getSignatureMode();
    public int getTextStyle();
    public app.layout.style.Orientation getLabelStyle();
    public int getThreshold();
    public boolean isCounted();
    public boolean isEnabled();
}
