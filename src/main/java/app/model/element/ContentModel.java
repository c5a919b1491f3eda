/*
 * Declares the read and update contract for tabular screen content addressed by row and column,
 * inheriting ScreenGroup and SessionActive. Every method that takes exactly two int positions
 * declares PositionException. Members taking one index, no index, or two ints plus a third
 * argument declare none. Besides the getters there are eleven void members: selectRow,
 * unselectRow, deselectRow, removeRow, resetCell, clearCellState, the four prepare methods and
 * notifyChanged. The declarations fix no call order between them.
 */
package app.model.element;

import app.wire.survey.ScreenGroup;
import app.wire.survey.ValueSpec;

/**
 * Табличный контент экрана с доступом к ячейкам по строке и колонке.
 *
 * Методы доступа к ячейке бросают {@link app.screen.table.PositionException}.
 */
public interface ContentModel extends ScreenGroup, app.api.session.SessionActive {

    /** Режим рендеринга */
    public byte getMode();

    /** Метка ячейки */
    public String getLabelAt(int r, int c) throws app.screen.table.PositionException;

    /** Пуст ли контент */
    public boolean isEmpty();

    /** Заморожена ли колонка */
    public boolean isFrozen(int row);

    /** Готов ли контент */
    public boolean isReady();

    /** Приоритет */
    public byte getPriority(int row);

    /** Варианты ответов по индексу */
    public app.wire.survey.ClientAnswer[] getAnswers(int value);

    /** Видима ли ячейка */
    public boolean isVisibleAt(int r, int c) throws app.screen.table.PositionException;

    /** Свёрнут ли контент */
    public boolean isCollapsed();

    /** Тип ячейки */
    public byte getCellType(int row);

    /** Тип колонки */
    public byte getColumnType(int row);

    /** Флаги ячейки */
    public byte getCellFlags(int r, int c) throws app.screen.table.PositionException;

    /** Количество колонок */
    public int getColumnCount();

    /** Получить значение ячейки */
    public Object getValueAt(int r, int c) throws app.screen.table.PositionException;

    /** Стиль по умолчанию */
    public byte getDefaultStyle();

    /** Позиция */
    public app.screen.table.CellPosition getPosition();

    /** Ключи */
    public app.list.sort.KeyTable getKeys();

    /** Выделена ли колонка */
    public boolean isHighlighted(int row);

    /** Иконка ячейки */
    public byte getIconAt(int r, int c) throws app.screen.table.PositionException;

    /** Члены, которые вызывают экраны. */
    public byte getCellType(int arg0, int arg1) throws app.screen.table.PositionException;
    /**
     * Two-index overload of the single-index getAnswers above. Only this form lists
     * PositionException in its throws clause.
     */
    public app.wire.survey.ClientAnswer[] getAnswers(int arg0, int arg1) throws app.screen.table.PositionException;
    /**
     * A void two-index mutator. With no return value, any failure it reports comes through the
     * declared PositionException or an unchecked exception.
     */
    public void clearCellState(int arg0, int arg1) throws app.screen.table.PositionException;
    /**
     * Takes two ints plus a TableListView and returns an int array. Unlike the plain two-index
     * cell accessors, it declares no PositionException.
     */
    public int[] computeColumnWeights(int arg0, int arg1, app.table.dialogs.TableListView arg2);
    /**
     * Same parameter shape as computeColumnWeights, but the third argument is a TableScreenView,
     * so a call with the wrong view type fails to compile.
     */
    public int[] computeColumnWidths(int arg0, int arg1, app.calendar.view.TableScreenView arg2);
    /**
     * Shares its (int, int, String) to String shape with getNormalizedValue, and neither declares
     * PositionException.
     */
    public String convertValue(int arg0, int arg1, String arg2);
    /**
     * Takes a boxed Integer, while selectRow and unselectRow take int. An int argument is
     * autoboxed because no int overload of deselectRow exists, and a null reference compiles.
     */
    public void deselectRow(Integer value);
    /**
     * Overloaded with findRowPosition(int). Overload resolution first tries matches without
     * boxing, so this version is reached only with an Integer-typed expression or a literal null.
     */
    public int findRowPosition(Integer value);
    /**
     * Chosen for any int or narrower primitive argument. For example, findRowPosition(5) or a
     * short variable widens to int here before the Integer overload is considered.
     */
    public int findRowPosition(int index);
    public byte getActionType(int arg0, int arg1) throws app.screen.table.PositionException;
    /**
     * A table-wide byte with no index, separate from the per-cell bytes returned by getCellFlags
     * and getFieldFlags.
     */
    public byte getAllowFlags();
    /**
     * Returns a short per cell position, whereas getRowAnswerId returns a short from a single row
     * index.
     */
    public short getAnswerId(int arg0, int arg1) throws app.screen.table.PositionException;
    public app.table.dialogs.CellValue getCell(int arg0, int arg1) throws app.screen.table.PositionException;
    /**
     * Single-index getter. getCellAlignment(int, int) is a different method, not an overload, so
     * changes to one do not affect the other.
     */
    public byte getCellAlign(int index);
    public byte getCellAlignment(int arg0, int arg1) throws app.screen.table.PositionException;
    public app.wire.survey.ClientAnswer[] getCellAnswers(int arg0, int arg1) throws app.screen.table.PositionException;
    /**
     * Returns a plain Object, so callers must cast the result to whatever type the implementation
     * holds. The same applies to getCellSettings.
     */
    public Object getCellCallback(int index);
    public byte getCellFormat(int index);
    public app.layout.style.Insets getCellInsets(int arg0, int arg1) throws app.screen.table.PositionException;
    public String getCellKey(int arg0, int arg1) throws app.screen.table.PositionException;
    public byte getCellKind(int arg0, int arg1) throws app.screen.table.PositionException;
    /**
     * Overloads getCellLabel(int, int). This one-argument form declares no exception, while the
     * two-argument form declares PositionException.
     */
    public String getCellLabel(int index);
    public String getCellLabel(int arg0, int arg1) throws app.screen.table.PositionException;
    public int getCellLimit(int arg0, int arg1) throws app.screen.table.PositionException;
    public app.layout.style.Insets getCellMargins(int arg0, int arg1) throws app.screen.table.PositionException;
    public byte getCellMode(int arg0, int arg1) throws app.screen.table.PositionException;
    public app.layout.style.Orientation getCellOrientation(int index);
    public Object getCellSettings(int index);
    public byte getCellSize(int arg0, int arg1) throws app.screen.table.PositionException;
    /**
     * This no-argument overload returns Metrics, while getCellStyle(int, int) returns Orientation.
     * Java permits this because the parameter lists differ.
     */
    public app.layout.style.Metrics getCellStyle();
    public app.layout.style.Orientation getCellStyle(int arg0, int arg1) throws app.screen.table.PositionException;
    public String getCellText(int arg0, int arg1) throws app.screen.table.PositionException;
    public String getCellValue(int arg0, int arg1) throws app.screen.table.PositionException;
    /**
     * Returns an array of CellPosition, the type that getPosition, getFocusCell, getInitialFocus
     * and getPendingFocus each return singly.
     */
    public app.screen.table.CellPosition[] getChangedCells();
    public String getClientKey(int arg0, int arg1) throws app.screen.table.PositionException;
    public byte getColumnAlignment(int index);
    public app.wire.survey.ClientAnswer[] getColumnAnswers(int index);
    public byte getColumnGravity(int index);
    public String getColumnLabel(int index);
    public byte getColumnLayout(int index);
    public app.layout.style.Insets getColumnMargin(int index);
    public app.wire.survey.ClientAnswer[] getColumnOptions(int index);
    public app.layout.style.Insets getColumnPadding(int index);
    public int getColumnSortIndex(int index);
    public app.layout.style.Orientation getColumnStyle(int index);
    public String getColumnTitle(int index);
    public int getCurrentRow();
    public app.layout.style.Orientation getDefaultFormat();
    public byte getDisplayMode();
    public byte getFieldFlags(int arg0, int arg1) throws app.screen.table.PositionException;
    public byte getFieldFormat(int arg0, int arg1) throws app.screen.table.PositionException;
    public short getFieldId(int arg0, int arg1) throws app.screen.table.PositionException;
    public byte getFieldLayout(int arg0, int arg1) throws app.screen.table.PositionException;
    public byte getFieldLayoutType(int arg0, int arg1) throws app.screen.table.PositionException;
    public String getFieldMask(int arg0, int arg1) throws app.screen.table.PositionException;
    public String getFieldName(int arg0, int arg1) throws app.screen.table.PositionException;
    public app.layout.style.Orientation getFieldStyle(int arg0, int arg1) throws app.screen.table.PositionException;
    /**
     * No-argument overload of the two-index getFieldType, and the only form without a throws
     * clause.
     */
    public byte getFieldType();
    public byte getFieldType(int arg0, int arg1) throws app.screen.table.PositionException;
    public app.screen.table.CellPosition getFocusCell();
    public int getFocusedDataIndex();
    public int getGroupIndex(int index);
    public String getGroupName(int index);
    public app.layout.style.Orientation getGroupOrientation(int index);
    public byte getGroupType(int index);
    public app.layout.style.Orientation getHeaderStyle();
    public String getHint(int arg0, int arg1) throws app.screen.table.PositionException;
    public app.layout.style.Orientation getHintStyle(int arg0, int arg1) throws app.screen.table.PositionException;
    public app.screen.table.CellPosition getInitialFocus();
    /**
     * One of three String-array getters, along with getSearchValues and getTitles. None of them
     * takes an index.
     */
    public String[] getInitialValues();
    public byte getInputMode(int arg0, int arg1) throws app.screen.table.PositionException;
    public int getItemValue(int index);
    /**
     * Returns the same KeyTable type as getKeys, but they are two distinct methods that each
     * implementation must provide.
     */
    public app.list.sort.KeyTable getKeyTable();
    public byte getLabelAlignment(int arg0, int arg1) throws app.screen.table.PositionException;
    public app.layout.style.Orientation getLabelStyle(int arg0, int arg1) throws app.screen.table.PositionException;
    public Object getLock();
    /**
     * getMaxLength, getMaxValue and getMinValue each return an int for one cell and declare
     * PositionException, like the other two-index getters.
     */
    public int getMaxLength(int arg0, int arg1) throws app.screen.table.PositionException;
    public int getMaxValue(int arg0, int arg1) throws app.screen.table.PositionException;
    public app.layout.style.Orientation getMessageStyle();
    public int getMinValue(int arg0, int arg1) throws app.screen.table.PositionException;
    public app.layout.style.Orientation getNavigationStyle();
    /**
     * Same (int, int, String) shape as convertValue, with no throws clause.
     */
    public String getNormalizedValue(int arg0, int arg1, String arg2);
    public app.screen.table.CellPosition getPendingFocus();
    public int getPrimarySortColumn();
    public byte getRowActionType(int index);
    public short getRowAnswerId(int index);
    public String getRowClientKey(int index);
    public boolean getRowColors();
    public short getRowId(int index);
    public String getRowKey(int index);
    public String getRowLabel(int index);
    public byte getRowType(int index);
    public String[] getSearchValues();
    public int getSelectedRow();
    /**
     * getSettings and getTableLayout both return Settings2 as separate no-argument methods.
     */
    public app.layout.style.Settings2 getSettings();
    public int getSourceId();
    public app.layout.style.Settings2 getTableLayout();
    public app.layout.style.Metrics getTableStyle();
    /** Цвета чётных и нечётных строк (полосы) */
    public app.layout.style.ColorPair getLayoutMetrics();
    public byte getTitleStyle(int arg0, int arg1) throws app.screen.table.PositionException;
    public String[] getTitles();
    public app.layout.style.Orientation getToastFont();
    public byte getValueStyle(int arg0, int arg1) throws app.screen.table.PositionException;
    public boolean hasCell(int index);
    public boolean hasColumnValue(int index);
    public boolean hasHeaderRow();
    public boolean hasItemValue(int index);
    public boolean hasRowAction(int index);
    public boolean hasSecondarySort();
    public boolean isAlternating();
    public boolean isAscending();
    public boolean isCellDirty(int arg0, int arg1) throws app.screen.table.PositionException;
    public boolean isCellModified(int arg0, int arg1) throws app.screen.table.PositionException;
    public boolean isCellOptional(int arg0, int arg1) throws app.screen.table.PositionException;
    /**
     * Takes one index and declares no exception, unlike its two-index neighbours isCellDirty,
     * isCellModified and isCellOptional.
     */
    public boolean isCellRequired(int index);
    public boolean isColumnEditable(int index);
    public boolean isColumnFocused(int index);
    public boolean isColumnSortable(int index);
    public boolean isDetailEnabled();
    public boolean isDetailMode();
    /**
     * Cell-level editability. isRowEditable and isColumnEditable take a single index and declare
     * no exception.
     */
    public boolean isEditable(int arg0, int arg1) throws app.screen.table.PositionException;
    public boolean isEnabled(int arg0, int arg1) throws app.screen.table.PositionException;
    public boolean isFlagged();
    public boolean isHeaderVisible();
    public boolean isMultiline(int arg0, int arg1) throws app.screen.table.PositionException;
    public boolean isNoTextColumn(int index);
    public boolean isOptionsEnabled();
    public boolean isRowEditable(int index);
    public boolean isRowsVisible();
    public boolean isSearchEnabled();
    public boolean isSplitLayout();
    public boolean isSwitchViewAllowed();
    public boolean isSwitchable();
    public boolean isTitleBarVisible();
    public boolean isWidgetVisible();
    /**
     * One of the eleven void members. It takes no argument and declares no exception, so any
     * failure can surface only as an unchecked exception.
     */
    public void notifyChanged();
    /**
     * prepare, prepareCell, prepareColumn and prepareLayout return nothing and have no throws
     * clause, so errors inside them can escape only as unchecked exceptions.
     */
    public void prepare();
    public void prepareCell(int index);
    public void prepareColumn(int index);
    public void prepareLayout();
    /**
     * Removes by a single int and declares no exception, unlike resetCell, which takes two ints
     * and declares PositionException.
     */
    public void removeRow(int index);
    public void resetCell(int arg0, int arg1) throws app.screen.table.PositionException;
    /**
     * selectRow and unselectRow take an int, while deselectRow takes an Integer. Passing a boxed
     * Integer to selectRow unboxes it, and a null value would throw NullPointerException.
     */
    public void selectRow(int index);
    public boolean shouldFocusCell(int index);
    public void unselectRow(int index);
}
