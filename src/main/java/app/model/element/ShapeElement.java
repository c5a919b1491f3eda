package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Графическая фигура на холсте.
 */
public interface ShapeElement extends ScreenGroup,
        app.api.query.EmptyCheck,
        app.api.session.SessionActive {

    /** Получить внешние отступы */
    public app.layout.style.Insets getMargins();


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

    /** Заблокирована */
    public boolean isLocked();

    /** Подпись фигуры */
    public String getCaption();

    /** Члены, которые вызывают экраны. */
    public String getClientKey();
    public byte getEventType();
    public byte[] getImageData();
    public byte getInputOptions();
    public app.layout.style.Orientation getInputStyle();
    public boolean getScanSettings();
    public app.layout.style.Orientation getTitleStyle();
    public String getValue();
    public boolean isAutoScan();
    public boolean isDirectAnswer();
    public boolean isEditable();
    public boolean isManualInputAllowed();
    public boolean isReadyToScan();
    public boolean isRounded();
}
