package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Поле ввода данных.
 */
public interface FieldElement extends ScreenGroup,
        app.api.session.SessionActive {

    /** Получить плейсхолдер */
    public String getPlaceholder();

    /** Проверить обязательность поля */
    public boolean isRequired();

    /** Получить тип ввода */
    public byte getInputType();

    /** Получить максимальное количество символов */
    public int getMaxChars();

    /** Проверить режим только для чтения */
    public boolean isReadOnly();

    /** Получить значение по умолчанию */
    public String getDefaultValue();

    /** Получить выравнивание содержимого */
    public byte getAlignment();

    /** Получить имя поля */
    public String getName();

    /** Получить отступы */
    public app.layout.style.Insets getPadding();

    /** Получить ключ поля */
    public short getKey();

    /** Получить заголовок поля */
    public String getTitle();

    /** Проверить активность поля */
    public boolean isEnabled();

    /** Получить стиль отображения */
    public byte getStyle();

    /** Проверить многострочность */
    public boolean isMultiline();

    /** Получить ориентацию */
    public app.layout.style.Orientation getOrientation();

    /** Получить направление */
    public app.layout.style.Orientation getDirection();
}
