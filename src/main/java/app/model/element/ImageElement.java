package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Изображение, размещённое на холсте.
 */
public interface ImageElement extends ScreenGroup,
        app.api.query.EmptyCheck {

    /** Получить внешние отступы */
    public app.layout.style.Insets getMargins();


    /** Проверить видимость */
    public boolean isVisible();

    /** Получить имя изображения */
    public String getName();

    /** Получить источник изображения */
    public String getSource();

    /** Получить ключ изображения */
    public short getKey();

    /** Получить бинарные данные изображения */
    public byte[] getBytes();

    /** Заблокировано ли изображение */
    public boolean isLocked();

    /** Члены, которые вызывают экраны. */
    public android.graphics.Bitmap getImageBitmap();
    public byte[] getImageBytes();
    public String getImagePath();
    public byte getImageType();
    public String getLabel();
    public app.layout.style.Insets getMarginSpec();
    public byte getMenuType();
    public Object getOption(int index);
    public boolean isAvailable();
    public boolean isDirect();
    public boolean isEditable();
}
