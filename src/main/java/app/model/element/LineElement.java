package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Линия на холсте.
 */
public interface LineElement extends ScreenGroup,
        app.api.query.EmptyCheck {

    /** Получить внешние отступы */
    public app.layout.style.Insets getMargins();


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

    /** Получить ориентацию линии */
    public app.layout.style.Orientation getOrientation();

    /** Получить стиль пера */

    /** Получить подпись линии */
    public String getCaption();

    /** Члены, которые вызывают экраны. */
    public Object getFormatter();
    public String getLabel();
    public byte getLabelAlign();
    public app.layout.style.Orientation getLabelStyle();
    public CharSequence getLabelText();
    public app.layout.style.Insets getMarginSpec();
    public byte getMenuType();
    public app.layout.style.Insets getPaddingSpec();
    public short getUpdateInterval();
    public byte getValueAlign();
    public app.layout.style.Orientation getValueStyle();
    public boolean isEditable();
}
