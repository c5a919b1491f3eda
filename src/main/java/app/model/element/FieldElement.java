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

    /** Проверить режим только для чтения */
    public boolean isReadOnly();

    /** Получить значение по умолчанию */
    public String getDefaultValue();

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

    /** Проверить многострочность */
    public boolean isMultiline();

    /** Получить ориентацию */
    public app.layout.style.Orientation getOrientation();

    /** Члены, которые вызывают экраны. */
    public String getClientKey();
    public boolean getErrorMessage();
    public byte getFormatType();
    public boolean getInputFilter();
    public int getMaxLength();
    public byte getMenuType();
    public String getMinLength();
    public String getValidationPattern();
    public boolean isTextWatched();
    public boolean isVisible();
}
