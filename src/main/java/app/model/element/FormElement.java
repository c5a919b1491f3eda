package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Элемент-форма.
 */
public interface FormElement extends ScreenGroup,
        SizedElement, app.api.query.ShortQuery,
        app.api.query.ByteQuery, app.api.query.TypedQuery,
        app.api.query.ObjectLookup, app.api.query.FlagLookup {

    /** Получить внутренний индекс по позиции */
    public int getItemIndex(int index);

    /** Получить тип формы */
    public byte getFormType();

    /** Получить количество полей */
    public int getFieldCount();

    /** Проверить прокрутку */
    public boolean isScrollable();

    /** Получить данные формы */
    public Object getFormData();

    /** Получить стиль формы */
    public byte getFormStyle();

    /** Получить отступ элемента */
    public int getSpacing(int rows);
}
