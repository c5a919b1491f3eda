package app.screen.table;

import app.controller.state.ControllerStateSynevelQuestion;
import app.dataaccess.DataAccessManager;
import app.dns.reply.AnswerItem;
import app.dns.reply.Question;
import app.layout.style.ColorPair;
import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.list.sort.KeyTable;
import app.model.element.ContentModel;
import app.quiz.answers.AnswerList;
import app.session.SessionContext;
import app.session.engine.RequestConfig;
import app.table.dialogs.CellValue;
import app.table.dialogs.TableListView;
import app.calendar.view.TableScreenView;
import app.util.ByteUtils;
import app.wire.survey.ClientAnswer;
import image.header.StringUtils2;
import synevel.state.Answer;
import synevel.state.AnswerKey;
import synevel.state.CycleState;

import java.util.Vector;

/**
 * The model of a table question (screen types 9, 16, 36 and 37): its answers are the cells. A
 * column is an answer definition (one per answer id, in colIndex order: its text is the header,
 * its attribute type the field type, its items the options, its col* values width and sorting); a
 * row is a client key, in the order the answers first name it. The cell (row, column) is the live
 * answer with the column's answer id and the row's client key; a reply for a client key that no row
 * has yet adds the row. KeyTable reads hasSortColumn (group header rows shown) and the client
 * setting for striped rows from it.
 */
public class TableScreen extends AnswerList implements ContentModel {

    /** Rows are grouped under header rows by their group name. */
    public boolean hasSortColumn;

    /** One answer definition per column. */
    public app.dns.reply.Answer[] columns = new app.dns.reply.Answer[0];
    /** The client key of each row. */
    public final Vector rows = new Vector();
    /** The filter text of each column. */
    public String[] searchValues = new String[0];
    public int selectedRow = -1;
    public int sortColumn = -1;
    public boolean descending;
    public boolean detailMode;
    public CellPosition pendingFocus;
    public KeyTable keyTable;

    public TableScreen(int index, boolean multi, SessionContext context, RequestConfig resources,
            CycleState cycleState, Question question, DataAccessManager dataAccess,
            ControllerStateSynevelQuestion state) {
        super(index, multi, context, resources, cycleState, question, dataAccess, state);
    }

    // Columns and rows from the answers ------------------------------------------------------

    /** The columns come from the definitions, the rows from the live answers. */
    @Override
    public void initScreen() {
        Vector defs = new Vector();
        Vector ids = new Vector();
        app.dns.reply.Answer[] all = question.getAnswers();
        for (int i = 0; i < all.length; i++) {
            Short id = Short.valueOf(all[i].answerId);
            if (!ids.contains(id)) {
                ids.addElement(id);
                defs.addElement(all[i]);
            }
        }
        columns = new app.dns.reply.Answer[defs.size()];
        defs.copyInto(columns);
        ByteUtils.sort(columns, 0, columns.length - 1, new OffsetComparator(new ElementTable(questionType)));
        searchValues = new String[columns.length];
        prepare();
    }

    /** Collects the rows' client keys from the answers and drops the sorted rows. */
    public void prepare() {
        rows.removeAllElements();
        for (int i = 0; i < answerTable.items.length; i++) {
            String key = StringUtils2.valueOrEmpty(answerTable.items[i].clientKey);
            if (!rows.contains(key)) {
                rows.addElement(key);
            }
        }
        if (selectedRow >= rows.size()) {
            selectedRow = -1;
        }
        keyTable = null;
    }

    /** A reply for a cell of a row that the table does not hold yet adds the cell, and so the row. */
    @Override
    public void onAnswerChanged(AnswerKey reply) {
        int column = findColumn(reply.answerId);
        if (column != -1 && answerTable.getAnswerByKey(reply.answerId, reply.clientKey) == null) {
            app.dns.reply.Answer def = columns[column];
            Answer cell = new Answer(def.answerId, reply.clientKey, def.answerText, def.rawData);
            cell.index = (short) answerTable.items.length;
            cell.attributeType = cell.type = cell.kind = def.attributeType;
            cell.text = cell.label = cell.caption = def.answerText;
            cell.locked = def.isLocked;
            answerTable.add(cell);
            prepare();
        }
        super.onAnswerChanged(reply);
    }

    public int findColumn(short answerId) {
        for (int c = 0; c < columns.length; c++) {
            if (columns[c].answerId == answerId) {
                return c;
            }
        }
        return -1;
    }

    public String rowKey(int row) {
        return row >= 0 && row < rows.size() ? (String) rows.elementAt(row) : null;
    }

    /** The column's definition; PositionException when the cell lies outside the table. */
    public app.dns.reply.Answer column(int r, int c) throws PositionException {
        if (r < 0 || r >= rows.size() || c < 0 || c >= columns.length) {
            throw new PositionException(r, c);
        }
        return columns[c];
    }

    /** The cell's live answer, or null when its row has no answer in the column. */
    public Answer cell(int r, int c) throws PositionException {
        return answerTable.getAnswerByKey(column(r, c).answerId, rowKey(r));
    }

    public app.dns.reply.Answer col(int c) {
        return c >= 0 && c < columns.length ? columns[c] : null;
    }

    private static byte of(Byte value) {
        return value != null ? value.byteValue() : 0;
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public boolean isReady() {
        return true;
    }

    public boolean isActive() {
        return visible;
    }

    public Object getLock() {
        return this;
    }

    public void prepareLayout() {
        if (keyTable == null) {
            getKeyTable();
        }
    }

    /** All cells are held in the answers: a cell or column needs nothing loaded. */
    public void prepareCell(int index) {
    }

    public void prepareColumn(int index) {
    }

    public void notifyChanged() {
        prepare();
    }

    /**
     * The rows in display order, sorted by the primary sort column and direction, and only those
     * whose cells match the columns' filter texts.
     */
    public KeyTable getKeyTable() {
        if (keyTable == null) {
            keyTable = new KeyTable(this, (byte) sortColumn, descending);
            boolean filtered = false;
            for (int c = 0; c < searchValues.length; c++) {
                filtered |= !StringUtils2.isBlank(searchValues[c]);
            }
            if (filtered) {
                Vector shown = new Vector();
                for (int r = 0; r < rows.size(); r++) {
                    keyTable.helper.visible[r] = matches(keyTable, r);
                    if (keyTable.helper.visible[r]) {
                        shown.addElement(Integer.valueOf(r));
                    }
                }
                int[] kept = new int[shown.size()];
                for (int i = 0; i < kept.length; i++) {
                    kept[i] = ((Integer) shown.elementAt(i)).intValue();
                }
                // The helper counts and maps the rows shown.
                keyTable.helper.rowCount = kept.length;
                keyTable.helper.indexes = kept;
                keyTable.rebuild(kept);
            }
        }
        return keyTable;
    }

    private boolean matches(KeyTable table, int r) {
        for (int c = 0; c < searchValues.length; c++) {
            try {
                if (!table.helper.matches(searchValues[c], getCellType(r, c), getCellText(r, c),
                        getCellValue(r, c))) {
                    return false;
                }
            } catch (PositionException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cells whose answers the change set names, for the view to bind only them again; null when
     * more changed (no answer named: a sort, a search, the row form's switch; an answer removed).
     */
    public CellPosition[] getChangedCells() {
        Vector keys = changeTracker.changedKeys;
        if (keys.isEmpty() || !changeTracker.removedKeys.isEmpty()) {
            return null;
        }
        Vector cells = new Vector();
        for (int r = 0; r < rows.size(); r++) {
            for (int c = 0; c < columns.length; c++) {
                if (keys.contains(AnswerKey.buildKey(columns[c].answerId, rowKey(r)))) {
                    cells.addElement(new CellPosition(r, c));
                }
            }
        }
        CellPosition[] changed = new CellPosition[cells.size()];
        cells.copyInto(changed);
        return changed;
    }

    /** The column's filter texts, as the search hands them on. */
    @Override
    public void onKeysChanged(String[] keywords) {
        super.onKeysChanged(keywords);
        searchValues = new String[columns.length];
        for (int c = 0; keywords != null && c < keywords.length && c < columns.length; c++) {
            searchValues[c] = keywords[c];
        }
        keyTable = null;
        changeTracker.markChanged();
    }

    /** Sorting by the sorted column again turns the direction round. */
    @Override
    public void onIndexChanged(int column) {
        descending = column == sortColumn && !descending;
        sortColumn = column;
        keyTable = null;
        changeTracker.markChanged();
    }

    public KeyTable getKeys() {
        return getKeyTable();
    }

    // Cells --------------------------------------------------------------------------------------

    public String getCellValue(int r, int c) throws PositionException {
        Answer cell = cell(r, c);
        return cell != null ? cell.getValue() : column(r, c).predefinedValue;
    }

    /** The text a cell shows: the option text of its value, else the value. */
    public String getCellText(int r, int c) throws PositionException {
        String value = getCellValue(r, c);
        ClientAnswer[] options = getColumnOptions(c);
        for (int i = 0; i < options.length; i++) {
            if (options[i].answerId != null && options[i].answerId.equals(value)) {
                return options[i].answerText;
            }
        }
        return value;
    }

    public Object getValueAt(int r, int c) throws PositionException {
        return getCellValue(r, c);
    }

    public CellValue getCell(int r, int c) throws PositionException {
        return new CellValue(r, getCellType(r, c), getCellText(r, c));
    }

    /** The sub-label shown under the cell's field. */
    public String getCellLabel(int r, int c) throws PositionException {
        return column(r, c).subText;
    }

    public String getLabelAt(int r, int c) throws PositionException {
        return getCellLabel(r, c);
    }

    public byte getCellType(int r, int c) throws PositionException {
        return column(r, c).attributeType;
    }

    public byte getFieldType(int r, int c) throws PositionException {
        return getCellType(r, c);
    }

    public byte getCellKind(int r, int c) throws PositionException {
        return getCellType(r, c);
    }

    /** The field type of the table's screen (16 lays its rows out fixed). */
    public byte getFieldType() {
        return questionType;
    }

    public short getAnswerId(int r, int c) throws PositionException {
        return column(r, c).answerId;
    }

    public short getFieldId(int r, int c) throws PositionException {
        return getAnswerId(r, c);
    }

    public String getClientKey(int r, int c) throws PositionException {
        column(r, c);
        return rowKey(r);
    }

    public String getFieldName(int r, int c) throws PositionException {
        return getClientKey(r, c);
    }

    public String getCellKey(int r, int c) throws PositionException {
        return AnswerKey.buildKey(getAnswerId(r, c), rowKey(r));
    }

    public byte getActionType(int r, int c) throws PositionException {
        return column(r, c).action;
    }

    public ClientAnswer[] getAnswers(int r, int c) throws PositionException {
        column(r, c);
        String value = getCellValue(r, c);
        ClientAnswer[] options = getColumnOptions(c);
        for (int i = 0; i < options.length; i++) {
            options[i].selected = options[i].answerId != null && options[i].answerId.equals(value);
        }
        return options;
    }

    public ClientAnswer[] getCellAnswers(int r, int c) throws PositionException {
        return getAnswers(r, c);
    }

    /** A cell may be edited unless it, its column or the read-only table (type 37) is locked. */
    public boolean isEditable(int r, int c) throws PositionException {
        Answer cell = cell(r, c);
        return isColumnEditable(c) && (cell == null || !cell.locked);
    }

    public boolean isEnabled(int r, int c) throws PositionException {
        column(r, c);
        return state.isEditable();
    }

    public boolean isVisibleAt(int r, int c) throws PositionException {
        return !column(r, c).isHidden;
    }

    /** Bit 1: locked, bit 2: required. */
    public byte getCellFlags(int r, int c) throws PositionException {
        app.dns.reply.Answer def = column(r, c);
        return (byte) ((def.isLocked ? 1 : 0) | (def.isRequired ? 2 : 0));
    }

    public byte getFieldFlags(int r, int c) throws PositionException {
        return getCellFlags(r, c);
    }

    public boolean isCellDirty(int r, int c) throws PositionException {
        Answer cell = cell(r, c);
        return cell != null && cell.modified;
    }

    public boolean isCellModified(int r, int c) throws PositionException {
        return isCellDirty(r, c);
    }

    public boolean isCellOptional(int r, int c) throws PositionException {
        return !column(r, c).isRequired;
    }

    public void clearCellState(int r, int c) throws PositionException {
        Answer cell = cell(r, c);
        if (cell != null) {
            cell.modified = false;
        }
    }

    /**
     * The row form shows the cell afresh: its change mark is cleared. Its value stays (the column's
     * definition holds the first row's value, which put that row's values into every row's form).
     */
    public void resetCell(int r, int c) throws PositionException {
        Answer cell = cell(r, c);
        if (cell != null) {
            cell.modified = false;
        }
    }

    public String getHint(int r, int c) throws PositionException {
        return column(r, c).valueHint;
    }

    public byte getCellAlignment(int r, int c) throws PositionException {
        return of(column(r, c).valueAlignment);
    }

    public byte getLabelAlignment(int r, int c) throws PositionException {
        return of(column(r, c).subLabelAlignment);
    }

    public byte getFieldFormat(int r, int c) throws PositionException {
        return of(column(r, c).dateFormat);
    }

    /** Range of a number cell (type 21): the column's axis bounds, else unbounded. */
    public int getMinValue(int r, int c) throws PositionException {
        Float min = column(r, c).axisMin;
        return min != null ? min.intValue() : Integer.MIN_VALUE;
    }

    public int getMaxValue(int r, int c) throws PositionException {
        Float max = column(r, c).axisMax;
        return max != null ? max.intValue() : Integer.MAX_VALUE;
    }

    /** No length limit (0). */
    public int getMaxLength(int r, int c) throws PositionException {
        column(r, c);
        return 0;
    }

    public int getCellLimit(int r, int c) throws PositionException {
        return getMaxLength(r, c);
    }

    public String getFieldMask(int r, int c) throws PositionException {
        column(r, c);
        return null;
    }

    public boolean isMultiline(int r, int c) throws PositionException {
        column(r, c);
        return false;
    }

    public byte getCellMode(int r, int c) throws PositionException {
        column(r, c);
        return 0;
    }

    public byte getCellSize(int r, int c) throws PositionException {
        column(r, c);
        return 0;
    }

    public byte getFieldLayout(int r, int c) throws PositionException {
        column(r, c);
        return 0;
    }

    public byte getFieldLayoutType(int r, int c) throws PositionException {
        return getFieldLayout(r, c);
    }

    public byte getInputMode(int r, int c) throws PositionException {
        return getFieldLayout(r, c);
    }

    public byte getIconAt(int r, int c) throws PositionException {
        return getFieldLayout(r, c);
    }

    public byte getTitleStyle(int r, int c) throws PositionException {
        return getFieldLayout(r, c);
    }

    public byte getValueStyle(int r, int c) throws PositionException {
        return getFieldLayout(r, c);
    }

    public Insets getCellInsets(int r, int c) throws PositionException {
        column(r, c);
        return Insets.ZERO;
    }

    public Insets getCellMargins(int r, int c) throws PositionException {
        return getCellInsets(r, c);
    }

    /** Null: the field takes the table's default format. */
    public Orientation getFieldStyle(int r, int c) throws PositionException {
        column(r, c);
        return null;
    }

    public Orientation getCellStyle(int r, int c) throws PositionException {
        column(r, c);
        return getPrimaryStyle();
    }

    public Orientation getLabelStyle(int r, int c) throws PositionException {
        column(r, c);
        return getSecondaryStyle();
    }

    public Orientation getHintStyle(int r, int c) throws PositionException {
        column(r, c);
        return getSearchHint();
    }

    /** The option key of a typed option text (field type 6), else the value as typed. */
    public String convertValue(int r, int c, String value) {
        ClientAnswer[] options = getColumnOptions(c);
        for (int i = 0; i < options.length; i++) {
            if (StringUtils2.equalsSafe(options[i].answerText, value)) {
                return options[i].answerId;
            }
        }
        return value;
    }

    public String getNormalizedValue(int r, int c, String value) {
        return convertValue(r, c, value);
    }

    // Columns ------------------------------------------------------------------------------------

    /** The column's items as options: the key is the value, the text what is shown. */
    public ClientAnswer[] getColumnOptions(int c) {
        app.dns.reply.Answer def = col(c);
        AnswerItem[] items = def != null && def.answerItems != null ? def.answerItems : new AnswerItem[0];
        ClientAnswer[] options = new ClientAnswer[items.length];
        for (int i = 0; i < items.length; i++) {
            options[i] = new ClientAnswer(items[i].key, items[i].getDisplayText(), i, false, false, null, true);
        }
        return options;
    }

    public ClientAnswer[] getColumnAnswers(int c) {
        return getColumnOptions(c);
    }

    public ClientAnswer[] getAnswers(int c) {
        return getColumnOptions(c);
    }

    public String getColumnTitle(int c) {
        app.dns.reply.Answer def = col(c);
        return def != null ? def.answerText : null;
    }

    public String getColumnLabel(int c) {
        return getColumnTitle(c);
    }

    public String getCellLabel(int c) {
        return getColumnTitle(c);
    }

    public String[] getTitles() {
        String[] titles = new String[columns.length];
        for (int c = 0; c < titles.length; c++) {
            titles[c] = getColumnTitle(c);
        }
        return titles;
    }

    public byte getColumnType(int c) {
        app.dns.reply.Answer def = col(c);
        return def != null ? def.attributeType : 0;
    }

    public byte getCellType(int c) {
        return getColumnType(c);
    }

    public byte getPriority(int c) {
        app.dns.reply.Answer def = col(c);
        return def != null ? def.colPriority : 0;
    }

    public byte getColumnAlignment(int c) {
        app.dns.reply.Answer def = col(c);
        return def != null ? of(def.valueAlignment) : 0;
    }

    public byte getCellAlign(int c) {
        return getColumnAlignment(c);
    }

    public byte getColumnGravity(int c) {
        return getColumnAlignment(c);
    }

    public byte getColumnLayout(int c) {
        return 0;
    }

    public byte getCellFormat(int c) {
        return getColumnType(c);
    }

    public Insets getColumnMargin(int c) {
        return Insets.ZERO;
    }

    public Insets getColumnPadding(int c) {
        return Insets.ZERO;
    }

    public Orientation getColumnStyle(int c) {
        return getTitleFont();
    }

    public Orientation getCellOrientation(int c) {
        return getPrimaryStyle();
    }

    public Object getCellCallback(int c) {
        return null;
    }

    public Object getCellSettings(int c) {
        return null;
    }

    public boolean hasCell(int c) {
        return col(c) != null;
    }

    public boolean isColumnSortable(int c) {
        app.dns.reply.Answer def = col(c);
        return def != null && def.colSortable;
    }

    /** A column sorted descending by default sorts its values as no text. */
    public boolean isNoTextColumn(int c) {
        app.dns.reply.Answer def = col(c);
        return def != null && def.colSortDesc;
    }

    public boolean isColumnEditable(int c) {
        app.dns.reply.Answer def = col(c);
        return def != null && !def.isLocked && questionType != 37;
    }

    public boolean isCellRequired(int c) {
        app.dns.reply.Answer def = col(c);
        return def != null && def.isRequired;
    }

    public boolean isColumnFocused(int c) {
        return false;
    }

    public boolean shouldFocusCell(int c) {
        return false;
    }

    public boolean isFrozen(int c) {
        return false;
    }

    public boolean isHighlighted(int row) {
        return row == selectedRow;
    }

    public int getColumnSortIndex(int c) {
        return c;
    }

    public int getPrimarySortColumn() {
        return sortColumn;
    }

    public boolean isAscending() {
        return !descending;
    }

    public boolean hasSecondarySort() {
        return false;
    }

    /** Column weights: the column's width, 1 without one, 0 for a hidden column. */
    public int[] computeColumnWeights(int width, int padding, TableListView view) {
        int[] weights = new int[columns.length];
        for (int c = 0; c < weights.length; c++) {
            weights[c] = columns[c].isHidden ? 0 : Math.max(1, columns[c].colWidth);
        }
        return weights;
    }

    public int[] computeColumnWidths(int width, int padding, TableScreenView view) {
        return computeColumnWeights(width, padding, null);
    }

    // Search -------------------------------------------------------------------------------------

    public String[] getSearchValues() {
        return searchValues;
    }

    public String[] getInitialValues() {
        return searchValues;
    }

    /** A column takes a filter where the question's search is on, as the list shows one per column. */
    public boolean hasColumnValue(int c) {
        return hasCell(c) && isSearchEnabled();
    }

    public boolean isSearchEnabled() {
        return question.isSearchable();
    }

    public boolean isOptionsEnabled() {
        return isSearchEnabled();
    }

    public boolean isFlagged() {
        return false;
    }

    // Rows ---------------------------------------------------------------------------------------

    public String getRowKey(int row) {
        return rowKey(row);
    }

    public String getRowClientKey(int row) {
        return rowKey(row);
    }

    /** A row is answered under its first column's answer id; -1 without columns. */
    public short getRowId(int row) {
        return columns.length > 0 ? columns[0].answerId : -1;
    }

    public short getRowAnswerId(int row) {
        return getRowId(row);
    }

    /** The row's first cell text, as its label. */
    public String getRowLabel(int row) {
        try {
            return getCellText(row, 0);
        } catch (PositionException e) {
            return null;
        }
    }

    public byte getRowType(int row) {
        return getColumnType(0);
    }

    public byte getRowActionType(int row) {
        return columns.length > 0 ? columns[0].action : 0;
    }

    public boolean hasRowAction(int row) {
        return getRowActionType(row) != 0;
    }

    public boolean isRowEditable(int row) {
        return hasRowAction(row);
    }

    /** Rows are not grouped. */
    public String getGroupName(int row) {
        return null;
    }

    public int getGroupIndex(int row) {
        return -1;
    }

    public byte getGroupType(int row) {
        return 0;
    }

    public Orientation getGroupOrientation(int row) {
        return getTitleFont();
    }

    /** A selected row has its own colour: the highlight. */
    public boolean hasItemValue(int row) {
        return row == selectedRow;
    }

    public int getItemValue(int row) {
        return getColors().getHighlight();
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    public int getCurrentRow() {
        return selectedRow;
    }

    public int getFocusedDataIndex() {
        return selectedRow;
    }

    public void selectRow(int row) {
        selectedRow = row;
    }

    public void unselectRow(int row) {
        if (selectedRow == row) {
            selectedRow = -1;
        }
    }

    public void deselectRow(Integer row) {
        unselectRow(row.intValue());
    }

    /** The row's display position in the sorted rows, or -1. */
    public int findRowPosition(int row) {
        return getKeyTable().indexOf(row);
    }

    public int findRowPosition(Integer row) {
        return findRowPosition(row.intValue());
    }

    /** Drops the row's answers. */
    public void removeRow(int row) {
        String key = rowKey(row);
        for (int c = 0; key != null && c < columns.length; c++) {
            answerTable.removeAnswer(AnswerKey.buildKey(columns[c].answerId, key));
        }
        if (selectedRow == row) {
            selectedRow = -1;
        } else if (key != null && selectedRow > row) {
            selectedRow--;
        }
        prepare();
    }

    public CellPosition getPendingFocus() {
        return pendingFocus;
    }

    public CellPosition getFocusCell() {
        return pendingFocus;
    }

    public CellPosition getInitialFocus() {
        return pendingFocus;
    }

    public CellPosition getPosition() {
        return pendingFocus;
    }

    // The table's look ---------------------------------------------------------------------------

    /** The screen's events carry its index among the question's screens. */
    public int getSourceId() {
        return getScreenId();
    }

    public byte getMode() {
        return 0;
    }

    /** The list table shows as its screen type: 16 is the read-only one. */
    public byte getDisplayMode() {
        return getScreenType();
    }

    public byte getDefaultStyle() {
        return 0;
    }

    public byte getAllowFlags() {
        return question.extraFlags;
    }

    /** Rows striped in the colours of the customization's fill pair, when the client setting says so. */
    public boolean isAlternating() {
        return settings != null && settings.synevelTableZebraStriping;
    }

    public boolean getRowColors() {
        return isAlternating();
    }

    public ColorPair getLayoutMetrics() {
        return getColors().getFill();
    }

    /** A row's form (the detail view) is offered when a column has details. */
    public boolean isDetailEnabled() {
        for (int c = 0; c < columns.length; c++) {
            if (columns[c].hasDetails) {
                return true;
            }
        }
        return false;
    }

    public boolean isDetailMode() {
        return detailMode;
    }

    /** The view's switch (a ToggleViewEventData) opens the row form or closes it again. */
    @Override
    public void onVisibilityChanged(boolean visible) {
        detailMode = !detailMode;
        changeTracker.markChanged();
    }

    public boolean isSwitchable() {
        return isDetailEnabled();
    }

    public boolean isSwitchViewAllowed() {
        return isDetailEnabled();
    }

    public boolean isSplitLayout() {
        return false;
    }

    public boolean isHeaderVisible() {
        return true;
    }

    public boolean hasHeaderRow() {
        return true;
    }

    public boolean isRowsVisible() {
        return true;
    }

    public boolean isTitleBarVisible() {
        return true;
    }

    public boolean isWidgetVisible() {
        return true;
    }

    public Settings2 getSettings() {
        return getDimensions();
    }

    public Settings2 getTableLayout() {
        return getDimensions();
    }

    public Metrics getTableStyle() {
        return getColors();
    }

    public Metrics getCellStyle() {
        return getColors();
    }

    public Orientation getDefaultFormat() {
        return getPrimaryStyle();
    }

    public Orientation getHeaderStyle() {
        return getTitleFont();
    }

    public Orientation getMessageStyle() {
        return getTitleFont();
    }

    public Orientation getNavigationStyle() {
        return getTitleFont();
    }

    public Orientation getToastFont() {
        return getTitleFont();
    }
}
