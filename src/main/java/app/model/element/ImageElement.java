package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Изображение, размещённое на холсте.
 */
public interface ImageElement extends ScreenGroup,
        app.api.query.EmptyCheck {

    /** Проверить обрезку */
    public boolean isCropped();

    /** Получить внешние отступы */
    public app.layout.style.Insets getMargins();

    /** Получить выравнивание */
    public byte getAlignment();

    /** Проверить видимость */
    public boolean isVisible();

    /** Получить имя изображения */
    public String getName();

    /** Получить источник изображения */
    public String getSource();

    /** Получить ключ изображения */
    public short getKey();

    /** Получить содержимое */
    public Object getContent();

    /** Получить бинарные данные изображения */
    public byte[] getBytes();

    /** Заблокировано ли изображение */
    public boolean isLocked();
}
