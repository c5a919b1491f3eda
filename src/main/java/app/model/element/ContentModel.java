package app.model.element;

import app.error.input.KeyListener;
import app.wire.survey.ScreenGroup;
import app.wire.survey.ValueSpec;

/**
 * Табличный контент экрана с доступом к ячейкам по строке и колонке.
 *
 * Методы доступа к ячейке бросают {@link app.screen.table.PositionException}.
 */
public interface ContentModel extends ScreenGroup, app.api.session.SessionActive {

    /** Получить ориентацию контента */
    public app.layout.style.Orientation getOrientationAt(int row);

    /** Найти позиции совпадений */
    public int[] findMatches(int row, int cc, KeyListener listener);

    /** Получить флаг по индексу */
    public byte getFlagAt(int index);

    /** Получить отступы ячейки */
    public app.layout.style.Insets getInsetsAt(int r, int c) throws app.screen.table.PositionException;

    /** Получить типизированное значение */
    public ValueSpec getSpecAt(int r, int c) throws app.screen.table.PositionException;

    /** Тип ячейки */
    public byte getTypeAt(int r, int c) throws app.screen.table.PositionException;

    /** Очистить колонку */
    public void clearColumn(int row);

    /** Получить индексы значений ячейки */
    public int[] getIndexesAt(int r, int c) throws app.screen.table.PositionException;

    /** Текст ячейки */
    public String getTextAt(int r, int c) throws app.screen.table.PositionException;

    /** Получить количество значений ячейки */
    public int getCountAt(int r, int c) throws app.screen.table.PositionException;

    /** Режим рендеринга */
    public byte getMode();

    /** Ширина заданной колонки */
    public short getWidthAt(int row);

    /** Удалить значение */
    public void removeAt(int row);

    /** Стиль ячейки */
    public byte getStyleAt(int r, int c) throws app.screen.table.PositionException;

    /** «Сырые» данные контента */
    public Object getRawContent();

    /** Метка ячейки */
    public String getLabelAt(int r, int c) throws app.screen.table.PositionException;

    /** Ориентация направления */
    public app.layout.style.Orientation getDirectionAt(int row);

    /** Можно ли редактировать */
    public boolean isEditableAt(int r, int c) throws app.screen.table.PositionException;

    /** Скрыт ли элемент */
    public boolean isHiddenAt(int row);

    /** Выравнивание контента */
    public byte getAlignAt(int r, int c) throws app.screen.table.PositionException;

    /** Пуст ли контент */
    public boolean isEmpty();

    /** Заморожена ли колонка */
    public boolean isFrozen(int row);

    /** Примечание ячейки */
    public String getNoteAt(int r, int c) throws app.screen.table.PositionException;

    /** Валидна ли ячейка */
    public boolean isValidAt(int r, int c) throws app.screen.table.PositionException;

    /** Тип по индексу */
    public byte getTypeOf(int row);

    /** Рамка контента */
    public app.layout.style.Orientation getBorderAt(int r, int c) throws app.screen.table.PositionException;

    /** Получить масштаб */
    public float getScaleAt(int r, int c) throws app.screen.table.PositionException;

    /** Получить ориентацию лейаута */
    public app.layout.style.Orientation getLayoutAt(int r, int c) throws app.screen.table.PositionException;

    /** Готов ли контент */
    public boolean isReady();

    /** Уровень ячейки */
    public byte getLevelAt(int r, int c) throws app.screen.table.PositionException;

    /** Ориентация привязки */
    public app.layout.style.Orientation getAnchorAt(int r, int c) throws app.screen.table.PositionException;

    /** Строка формата */
    public String getFormatAt(int r, int c) throws app.screen.table.PositionException;

    /** Есть ли несохранённые изменения */
    public boolean isDirty();

    /** Вес ячейки */
    public float getWeightAt(int r, int c) throws app.screen.table.PositionException;

    /** Имя ключа */
    public String getKeyName(int row);

    /** Span */
    public int getSpan(int row);

    /** Приоритет */
    public byte getPriority(int row);

    /** Выбрана ли ячейка */
    public boolean isSelectedAt(int r, int c) throws app.screen.table.PositionException;

    /** Текст с подстановкой */
    public String resolveTextAt(int r, int c, String jpath) throws app.screen.table.PositionException;

    /** Получить текст заголовка */
    public String getHeaderAt(int r);

    /** Варианты ответов по индексу */
    public app.wire.survey.ClientAnswer[] getAnswers(int value);

    /** Все варианты ответов ячейки */
    public app.wire.survey.ClientAnswer[] getAnswersAt(int r, int c) throws app.screen.table.PositionException;

    /** Размер ячейки */
    public int getSizeAt(int r, int c) throws app.screen.table.PositionException;

    /** Видима ли ячейка */
    public boolean isVisibleAt(int r, int c) throws app.screen.table.PositionException;

    /** Глубина вложенности */
    public byte getDepthAt(int r, int c) throws app.screen.table.PositionException;

    /** Является ли контент контентом по умолчанию */
    public boolean isDefault();

    /** Отступы */
    public app.layout.style.Insets getMarginsAt(int r, int c) throws app.screen.table.PositionException;

    /** Сторона ячейки */
    public app.layout.style.Orientation getSideAt(int r, int c) throws app.screen.table.PositionException;

    /** Особая ли колонка */
    public boolean isSpecial(int row);

    /** Опциональна ли колонка */
    public boolean isOptional(int row);

    /** Заголовки */
    public String[] getHeaders();

    /** Свёрнут ли контент */
    public boolean isCollapsed();

    /** Тип ячейки */
    public byte getCellType(int row);

    /** Тип колонки */
    public byte getColumnType(int row);

    /** Тип строки */
    public byte getLineType(int row);

    /** Флаги ячейки */
    public byte getCellFlags(int r, int c) throws app.screen.table.PositionException;

    /** Ориентация контента */
    public app.layout.style.Orientation getDefaultOrientation();

    /** Отображается ли контент */
    public boolean isDisplayed();

    /** Позиция курсора */
    public app.screen.table.CellPosition getCursor();

    /** Состояние ячейки */
    public byte getStateAt(int r, int c) throws app.screen.table.PositionException;

    /** Span значения ячейки */
    public int getSpanCountAt(int r, int c) throws app.screen.table.PositionException;

    /** Группа колонки */
    public byte getGroupAt(int row);

    /** Имя колонки */
    public String getColumnName(int count);

    /** Количество колонок */
    public int getColumnCount();

    /** Заголовок строки */
    public String getTitleOf(int row);

    /** Получить значение ячейки */
    public Object getValueAt(int r, int c) throws app.screen.table.PositionException;

    /** Стиль по умолчанию */
    public byte getDefaultStyle();

    /** Флаги значения ячейки */
    public byte getFlagsAt(int r, int c) throws app.screen.table.PositionException;

    /** Метка ячейки */
    public byte getMarkAt(int r, int c) throws app.screen.table.PositionException;

    /** Есть ли значение в ячейке */
    public boolean hasValueAt(int r, int c) throws app.screen.table.PositionException;

    /** Alt-текст ячейки */
    public String getAltTextAt(int r, int c) throws app.screen.table.PositionException;

    /** Компактна ли колонка */
    public boolean isCompact(int row);

    /** Число элементов порядка */
    public int getOrderCount();

    /** Позиция */
    public app.screen.table.CellPosition getPosition();

    /** Прокручен ли контент */
    public boolean isScrolled();

    /** Сортируема ли колонка */
    public boolean isSortable(int row);

    /** Получить индекс сортировки */
    public int getSortIndex(int row);

    /** Код ячейки */
    public short getCodeAt(int r, int c) throws app.screen.table.PositionException;

    /** Имеет ли ячейка ошибочное значение */
    public boolean hasErrorAt(int r, int c) throws app.screen.table.PositionException;

    /** Ключи */
    public app.list.sort.KeyTable getKeys();

    /** Оформление ячейки */
    public byte getDecorationAt(int r, int c) throws app.screen.table.PositionException;

    /** Выделена ли колонка */
    public boolean isHighlighted(int row);

    /** Код по индексу */
    public byte getCodeOf(int row);

    /** Доступен ли кэш данных */
    public boolean isCached();

    /** Закреплён ли контент */
    public boolean isPinned();

    /** Категория значения */
    public byte getCategoryAt(int r, int c) throws app.screen.table.PositionException;

    /** Иконка ячейки */
    public byte getIconAt(int r, int c) throws app.screen.table.PositionException;

    /** Ориентация подвала */
    public app.layout.style.Orientation getFooterOrientation(int row);

    /** Бейдж ячейки */
    public byte getBadgeAt(int r, int c) throws app.screen.table.PositionException;

    /** Общее число строк */
    public int getTotalCount();

    /** Макс число строк */
    public int getMaxRows();

    /** Ориентация заголовка контента */
    public app.layout.style.Orientation getHeaderOrientationAt(int row);

    /** Синхронизирован ли контент */
    public boolean isSynced();

    /** Текст примечания ячейки */
    public String getNoteTextAt(int r, int c) throws app.screen.table.PositionException;

    /** Высота ячейки */
    public float getHeightAt(int r, int c) throws app.screen.table.PositionException;

    /** Код по индексу */
    public byte getCodeFor(int index);

    /** Дополнительные данные ячейки */
    public byte getExtraAt(int r, int c) throws app.screen.table.PositionException;

    /** Только ли для чтения ячейка */
    public boolean isReadonlyAt(int r, int c) throws app.screen.table.PositionException;
}
