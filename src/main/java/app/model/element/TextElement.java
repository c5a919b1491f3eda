package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Текстовый элемент экрана.
 */
public interface TextElement extends ScreenGroup,
        SizedElement,
        app.api.query.ShortQuery, app.api.query.ByteQuery {

    /** Получить ориентацию текста */
    public app.layout.style.Orientation getSizing();

    /** Получить индекс события */
    public calendar.screen.EventIndex getEventIndex();

    /** Получить имя шрифта */
    public String getFontName();

    /** Получить цвет шрифта */
    public String getFontColor();

    /** Получить текстовое содержимое */
    public String getContent();

    /** Проверить жирное начертание */
    public boolean isBold();

    /** Получить размер шрифта */
    public short getFontSize();

    /** Получить максимальную длину текста */
    public short getMaxLength();

    /** Проверить курсивное начертание */
    public boolean isItalic();

    /** Получить подсказку */
    public String getHint();

    /** Получить выравнивание текста */
    public byte getAlign();

    /** Установить текстовое содержимое */
    public void setContent(String str);

    /** Получить вертикальное выравнивание */
    public byte getVerticalAlign();

    /** Получить подсказку-всплывашку */
    public String getTooltip();

    /** Получить ориентацию рамки */
    public app.layout.style.Orientation getBorderOrientation();

    /** Проверить перенос строк */
    public boolean isWrapped();

    /** Проверить подчёркивание */
    public boolean isUnderlined();

    /** Получить строку по индексу */
    public String getLine(int index);

    /** Получить семейство шрифта */
    public String getFontFamily();

    /** Получить URL ссылки */
    public String getLinkUrl();

    /** Получить декорацию текста */
    public byte getDecoration();

    /** Получить межстрочный интервал */
    public short getLineSpacing();
}
