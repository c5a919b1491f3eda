package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Элемент с отображаемым именем.
 */
public interface NamedHolder extends ScreenGroup {

    /** Можно ли редактировать имя */
    public boolean isNameEditable();

    /** Получить отступы имени */
    public app.layout.style.Insets getMargins();

    /** Получить отображаемое имя */
    public String getDisplayName();

    /** Развёрнуто ли окно имени */
    public boolean isExpanded();
}
