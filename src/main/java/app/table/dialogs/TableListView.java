/*
 * Shows a table's rows in a vertical RecyclerView through a TableAdapter, and also builds a header
 * row and a search (filter) row per column from the ContentModel for other code to place. Row
 * clicks, long clicks, field focus changes and field value changes arrive here and become row
 * selection changes and cell edits, which go to the TableEventListener. Edits from TableEditText
 * and TableAutoSuggestEditText are held in pendingChanges and committed when focus moves to
 * another column or row, when a search field gets focus, or on a long click. Row lookups only see
 * attached children, each tagged with its row index. When the width changes, rebuildTable
 * recomputes the column weights, lays out the rows again, installs a new adapter and then restores
 * the scroll position and selection.
 */
package app.table.dialogs;

import android.content.Context;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.edittext.TableAutoSuggestEditText;
import com.zenlaro.client.android.ui.table.TableColumnHeader;
import com.zenlaro.client.android.ui.table.widget.TableEditText;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.camera3.ClientProxy;
import image.header.view.ViewFactory;
import app.connect.AppContextHolder;
import app.error.input.KeyListener;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.model.element.ContentModel;
import app.synevel.screen.Callback;
import app.screen.table.PositionException;
import app.session.engine.StartupDelegate;
import app.table.field.TableDateField;
import app.table.field.TableDropdownField;
import app.table.field.TableFieldView;
import app.table.field.search.DateEditText;
import app.table.field.search.SearchEditText;
import app.table.field.search.SearchEditText2;
import app.table.field.search.SearchFocusListener;
import app.table.field.search.SpinnerEditText;
import app.ui.datetime.DateInputField;
import app.ui.dropdown.DropDownEditText2;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ItemClickListener;
import app.ui.edittext.ValidatedEditText;
import app.ui.input.DisplayUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.ViewStyles;
import app.ui.widget.WidgetDimens;
import app.wire.survey.ClientAnswer;

/**
 * The list view of a table: a RecyclerView whose items are table rows,
 * together with a header row and a search row.
 */
public class TableListView extends RecyclerView
        implements
        View.OnClickListener,
        View.OnLongClickListener,
        TableRowListener,
        ItemClickListener,
        TableActionListener,
        SearchFocusListener,
        KeyListener {

    /**
     * Log tag used when a search or header cell cannot be built in rebuildCells.
     */
    public static final String TAG = TableListView.class.getSimpleName();

    /**
     * Buffered text edits, appended by onItemClicked for non-timer changes. Only the newest entry
     * is committed, by commitLastPendingValue or onFocusStateChanged, and the whole list is then
     * cleared.
     */
    public final List<CellValue> pendingChanges = new ArrayList<>();

    public final StartupDelegate startupDelegate;
    /**
     * Null when the table is read-only, as set in the constructor; it is passed on to the adapter
     * and to every search field created.
     */
    public final Callback searchModel;
    public final ItemClickListener rowListener;
    public final DismissListener cellListener;
    /**
     * Shared with the adapter; an entry keyed by ViewFactory.cellKey(row, column) is removed once
     * a validated value for that cell is committed.
     */
    public final Hashtable<String, String> pendingValues;

    public final boolean readOnly;                          //disables editing ability
    public final ContentModel tableModel;                   //the data model
    public final Metrics tableStyle;                        //the default style properties
    public final Settings2 tableLayout;
    /**
     * Replaced by a new instance on every rebuildTable, because the old adapter holds the old
     * column weights.
     */
    public TableAdapter tableAdapter;                       //used for populating the list
    public final TableEventListener eventListener;
    /**
     * Its selectable flag gates the header row and its sort indicators; its expanded flag shows or
     * hides the search row.
     */
    public final CellFlags tableConfig;
    /**
     * Computed by the model for availableWidth; a weight of 0 keeps that column's search cell and
     * header out of the rows and out of the header alignment calculation.
     */
    public int[] columnWeights;                             //scaling factors for columns
    public final TableRow headerRow;                        //contains the table headers
    public final TableRow searchRow;                        //holds the filter inputs
    /**
     * Search-row fields indexed by column. A slot stays null for format-32 columns and for columns
     * whose creation threw PositionException; slots are reused when rebuildCells runs with
     * preserveViews true.
     */
    public final View[] cellViews;
    /**
     * Indexed by column like cellViews; null slots are skipped by updateColumnHeaders and
     * rebuildCells.
     */
    public final TableColumnHeader[] columnHeaders;
    public final int columnCount;                           //total number of columns
    public final int cellPadding;                           //padding occurring within a cell
    public final int cellMargin;                            //spacing between two columns
    public int viewWidth;                                   //the width of this view element
    public int availableWidth;                              //the width left for the columns
    /**
     * Created in the constructor; scrollToRow and getFirstVisiblePosition depend on it.
     */
    public LinearLayoutManager layoutManager;
    public boolean editable;
    /**
     * The row or field that last took selection through a click or focus change. A search field
     * gaining focus sets it back to null, and onFocusStateChanged reads it during keyboard
     * navigation when no previous row is attached.
     */
    public View selectedItemView;
    /**
     * Stays -1 until scrollToRow or rememberFirstVisible records a position; rebuildTable scrolls
     * back to it.
     */
    public int lastFirstVisibleRow = -1;

    public TableListView(Context context, boolean editable, ContentModel model, int visibleWidth,
                         CellFlags tableConfig, TableEventListener listener, StartupDelegate runtimeArgs, boolean readOnly, Callback searchInterface,
                         Hashtable<String, String> pendingValues, ItemClickListener tableActionListener, DismissListener cellsInfoListener) {
        // The themed wrapper becomes this view's context, so the header and search rows built from
        // getContext() share the vertical list style.
        super(new ContextThemeWrapper(context, R.style.VerticalRecyclerView));

        this.startupDelegate = runtimeArgs;
        this.rowListener = tableActionListener;
        this.cellListener = cellsInfoListener;
        this.pendingValues = pendingValues;
        this.readOnly = readOnly;
        this.editable = editable;
        this.searchModel = !readOnly ? searchInterface : null;
        this.tableModel = model;
        this.tableStyle = model.getTableStyle();
        this.tableLayout = model.getTableLayout();
        this.columnCount = model.getColumnCount();
        // cellPadding is the sum of two 6 dp conversions; it is subtracted from the visible width,
        // so with a padding of 24 px and a visible width of 1080 px, 1056 px are left for the
        // columns.
        this.cellPadding = (int) DisplayUtils.dpToPx(6.0F) +
                (int) DisplayUtils.dpToPx(6.0F);

        this.viewWidth = visibleWidth;
        this.availableWidth = visibleWidth - cellPadding;
        this.tableConfig = tableConfig;
        DisplayUtils.dpToPx(1.0F);
        this.cellMargin = Math.round(DisplayUtils.dpToPx(5.0F));

        this.cellViews = new View[columnCount];
        this.columnHeaders = new TableColumnHeader[columnCount];

        // One params object (-1 is MATCH_PARENT, -2 is WRAP_CONTENT) with top and bottom margins
        // of dividerInset, shared by the header and search rows.
        ViewGroup.LayoutParams lp = new TableRow.LayoutParams(-1, -2);
        ((TableRow.LayoutParams) lp).bottomMargin = ((TableRow.LayoutParams) lp).topMargin = WidgetDimens.dividerInset;

        //initialize the header table row
        this.headerRow = new TableRow(getContext());
        this.headerRow.setLayoutParams(lp);
        this.headerRow.setPadding(0, WidgetDimens.dividerInset, 0, WidgetDimens.dividerInset);
        this.headerRow.setBackgroundColor(tableStyle.getMode());

        //initialize the search table row
        this.searchRow = new TableRow(getContext());
        this.searchRow.setLayoutParams(lp);

        this.eventListener = listener;
        // The weights must exist before rebuildCells, which reads one weight per column; this view
        // is passed in too and provides measureText.
        this.columnWeights = model.computeColumnWeights(availableWidth, cellMargin, this);

        // First build, so preserveViews is false and every search field and header is created new.
        rebuildCells(false);

        this.setFadingEdgeLength(12);
        this.setVerticalFadingEdgeEnabled(true);
        // The list itself does not take focus; together with FOCUS_AFTER_DESCENDANTS below, focus
        // goes to the cell editors inside the rows.
        this.setFocusableInTouchMode(false);
        this.setFocusable(false);

        layoutManager = new LinearLayoutManager(context);
        this.setLayoutManager(layoutManager);

        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        this.tableAdapter = new TableAdapter(getContext(), this.editable, model, this,
                columnWeights, tableStyle, runtimeArgs, searchModel, pendingValues, rowListener,
                cellListener );
        this.setAdapter(tableAdapter);

        // Runs after the adapter is attached so that a row already selected in the model is
        // scrolled to and highlighted.
        selectCurrentRow();
    }

    /**
     * Collects the answer texts offered for a cell.
     * @param rowIdx: the row of the cell
     * @param columnIdx: the column of the cell
     * @param table: The Content model associated with the Table
     * @return the texts, or null if they could not be read
     */
    public static String[] collectCellTexts(int rowIdx, int columnIdx, ContentModel table) {
        // Any exception, including a null answer array from the model, leaves the result null. If
        // one answer in the array is null, the array has already been created, so it is returned
        // with that entry and the later ones left null.
        String[] cellTexts = null;
        try {
            ClientAnswer[] optionTexts = table.getCellAnswers(rowIdx, columnIdx);
            cellTexts = new String[optionTexts.length];
            for (int i = 0; i < optionTexts.length; i++) {
                cellTexts[i] = optionTexts[i].answerText;
            }
        } catch (Exception ignored) {
        }
        return cellTexts;
    }

    public void clearSelection() {
        // Only the row view's highlight is removed; the model's selected index is not changed.
        // Nothing happens when the index is negative or when that row is scrolled off and has no
        // attached view.
        int selected = tableModel.getSelectedRow();
        if (selected >= 0) {
            SelectableRow selectedRow = findRowView(selected);
            if (selectedRow != null) {
                selectedRow.applySelection(false);
            }
        }
    }

    @Override
    public void onSearchFocused() {
        commitLastPendingValue();
    }

    /**
     * Linear search over the attached children only, so a recycled or off-screen row yields null.
     * Every SelectableRow must carry the row-index tag, because the tag is unboxed to an int.
     */
    public SelectableRow findRowView(int targetRow) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildViewAt(i);
            if (childView instanceof SelectableRow) {
                SelectableRow selectableRow = (SelectableRow) childView;
                int rowIdx = (int) selectableRow.getTag(R.id.tag_table_row_idx);
                if (rowIdx == targetRow) {
                    return selectableRow;
                }
            }
        }
        return null;
    }

    /**
     * An adapter item may be wrapped in a LinearLayout, in which case its first child is returned
     * so callers can test for SelectableRow. An index past the end falls through to getChildAt,
     * which returns null.
     */
    public View getChildViewAt(int index) {
        if (getChildCount() > index && super.getChildAt(index) instanceof LinearLayout) {
            return ((LinearLayout) super.getChildAt(index)).getChildAt(0);
        }
        return super.getChildAt(index);
    }

    /**
     * Sort indicators are refreshed from the key table's primaryFlags (sorted) and textFlags
     * (order) only for selectable tables; the adapter refresh and layout request happen in every
     * case.
     */
    public void updateColumnHeaders() {
        if (tableConfig.selectable) {
            for (int i = 0, columnHeadersLength = columnHeaders.length; i < columnHeadersLength; i++) {
                final TableColumnHeader header = columnHeaders[i];
                if (header == null) {
                    continue; // a button column has no header
                }
                header.setSorted(tableModel.getKeyTable().primaryFlags[i]);
                header.setSortOrder(tableModel.getKeyTable().textFlags[i]);
            }
        }
        tableAdapter.notifyDataSetChanged();
        this.requestLayout();
    }

    /**
     * A different row, or a forced call with oldSelected true, is reported as onRowSelected; the
     * same row again is reported as onColumnChanged. For example, with row 3 selected in the
     * model, (3, false) gives onColumnChanged(3) and (3, true) gives onRowSelected(3).
     */
    public final void updateSelection(int selectedRow, boolean oldSelected) {
        int oldRowSelectionIdx = tableModel.getSelectedRow();
        Log.i("TABLEUPDATE", "TableListView: oldRowSelectionIdx = " + oldRowSelectionIdx + "  newRowSelectionIdx = " + selectedRow);
        if (oldRowSelectionIdx != selectedRow || oldSelected) {
            if (!readOnly) {
                eventListener.onRowSelected(selectedRow);
            } else {
                eventListener.onRowSelected(selectedRow);
            }
        } else {
            eventListener.onColumnChanged(selectedRow);
        }
    }

    /**
     * getFocusChangeValueFromCurrentTableListView already fires onCellEdited once, synchronously.
     * If the text validates, a second onCellEdited is posted, and the pending value is removed on
     * the next loop pass. A PositionException from getFieldType means nothing further is committed.
     */
    public void commitFocusedValue() {
        final CellValue value = getFocusChangeValueFromCurrentTableListView();
        if (value != null) {
            try {
                String strTempIn = value.cellText;
                int tempRow = value.rowIndex;
                int columnIdx = value.cellType;
                // The text is validated against the cell's field type and its answer texts;
                // collectCellTexts may pass null when the answers cannot be read.
                if (ViewFactory.isValidValue(strTempIn, tableModel.getFieldType(tempRow, columnIdx), true, collectCellTexts(tempRow, columnIdx, tableModel))) {
                    // Posting defers the commit to a later pass of the UI message loop, after the
                    // current long-click handling has finished.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            pendingValues.remove(ViewFactory.cellKey(tempRow, columnIdx));
                            eventListener.onCellEdited(value.rowIndex, value.cellType, value.cellText);
                            // Clears the whole buffer, not only this cell's entry.
                            pendingChanges.clear();
                        }
                    });
                }
            } catch (PositionException ignored) {
            }
        }
    }

    /**
     * Commits only the newest buffered edit, after validating it like commitFocusedValue. An
     * invalid value or a PositionException is dropped without a commit, but its pendingValues
     * entry is left in place.
     */
    public void commitLastPendingValue() {
        final int listSize = pendingChanges.size();
        if (listSize > 0) {
            final CellValue value = pendingChanges.get(listSize - 1);
            if (value != null) {
                try {
                    String strInput = value.cellText;
                    int tempRow = value.rowIndex;
                    int idx = value.cellType;
                    if (ViewFactory.isValidValue(strInput, tableModel.getFieldType(tempRow, idx), true, collectCellTexts(tempRow, idx, tableModel))) {
                        // The CellValue and its indices are captured in final locals, so the
                        // posted commit is unaffected by the buffer being cleared right after.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                pendingValues.remove(ViewFactory.cellKey(tempRow, idx));
                                eventListener.onCellEdited(value.rowIndex, value.cellType, value.cellText);
                            }
                        });
                    }
                } catch (PositionException ignored) {
                }
            }
            // The buffer is cleared at once, whether the value passed validation or not.
            pendingChanges.clear();
        }
    }

    /**
     * A field view carries a CellCoordinate tag and reports a cell value. Any other sender is
     * treated as a search-row change, and all filter values are collected without clearing them.
     */
    @Override
    public void onItemClicked(View view, Object value) {
        if (ViewFactory.isFieldView(view)) {
            int tempRow = ((CellCoordinate) view.getTag()).row;
            int idx = ((CellCoordinate) view.getTag()).column;
            String strLog = "View: " + view;
            // The edited row is no longer attached, so the buffered edit is committed now and the
            // keyboard is hidden from the field's own window.
            if (findRowView(tempRow) == null) {
                commitLastPendingValue();
                if (view instanceof ValidatedEditText) {
                    ((InputMethodManager) ClientProxy.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else if (view instanceof TableFieldView) {
                    AutoCompleteTextView editText = ((TableFieldView) view).getStepperEditText();
                    if (editText != null)
                        ((InputMethodManager) ClientProxy.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            // For field views the value must be a String, since it is cast without a check.
            String valueText = (String) value;

            // Text editors marked as timer-based commit at once and reset the mark, so their next
            // change is buffered again. Other text changes wait in pendingChanges until focus
            // leaves, and every other field type commits directly.
            if ((view instanceof TableEditText) || (view instanceof TableAutoSuggestEditText)) {
                Boolean timerBased = (Boolean) view.getTag(R.id.tag_timerbased_valuechange);
                if (timerBased != null && timerBased) {
                    view.setTag(R.id.tag_timerbased_valuechange, null);
                    eventListener.onCellEdited(tempRow, idx, valueText);
                } else
                    pendingChanges.add(new CellValue(tempRow, idx, valueText));
            } else {
                eventListener.onCellEdited(tempRow, idx, valueText);
            }
        } else {
            eventListener.onOptionsSelected(collectInputValues(false));
        }
    }

    public void rebuildTable(int viewWidth, boolean fromState) {
        // A date field that holds the current selection has its dialog dismissed before the row
        // views are replaced.
        View currentViewInuse = getCurrentSelectedListItemView();
        if (currentViewInuse != null) {
            if (currentViewInuse instanceof TableDropdownField) {
                TableDropdownField dropdownField = (TableDropdownField) currentViewInuse;
            } else if (currentViewInuse instanceof TableDateField) {
                ((TableDateField) currentViewInuse).dismissDialog();
            }
        }

        // The old adapter is detached first, so no rows are bound while the weights and cells
        // change.
        this.setAdapter(null);
        // The weights are recomputed only when the width changed or the caller restores state. For
        // example, a change from 1080 to 720 gives availableWidth = 720 − cellPadding and new
        // weights, while the same width with fromState false keeps the old weights.
        if (viewWidth != this.viewWidth || fromState) {
            this.viewWidth = viewWidth;
            this.availableWidth = viewWidth - cellPadding;
            this.columnWeights = tableModel.computeColumnWeights(availableWidth, cellMargin, this);
        }
        // preserveViews true keeps the existing search fields and headers and only lays them out
        // again with the current weights.
        rebuildCells(true);
        invalidate();

        this.tableAdapter = new TableAdapter(getContext(), this.editable, tableModel, this,
                columnWeights, tableStyle, startupDelegate, searchModel, pendingValues, rowListener,
                cellListener);
        this.setAdapter(this.tableAdapter);

        selectCurrentRow();
        // selectCurrentRow calls scrollToRow, which overwrites lastFirstVisibleRow. When a
        // selected row has a position, this second scroll therefore goes to that row; otherwise it
        // goes to the position remembered earlier.
        scrollToRow(lastFirstVisibleRow);
    }

    /**
     * Puts the adapter position at the top with no offset and remembers it. If the key table maps
     * that position to the model's selected row and the row view is attached, the highlight is
     * applied again and onRowSelected is forced.
     */
    public void scrollToRow(int row) {
        if (tableAdapter != null) {
            layoutManager.scrollToPositionWithOffset(row, 0);
            lastFirstVisibleRow = row;
            int dataIndex = tableModel.getKeyTable().indexOf(row);
            if (dataIndex == tableModel.getSelectedRow()) {
                SelectableRow selectedRowView = findRowView(dataIndex);
                if (selectedRowView != null) {
                    clearSelection();
                    selectedRowView.applySelection(true);
                    updateSelection(dataIndex, true);
                }
            }
        }
    }

    /**
     * The checked flag is not read; every toggle is reported as a delete of that row, after the
     * keyboard is hidden.
     */
    @Override
    public void onRowToggled(int rowIdx, boolean checked) {
        KeyboardUtils.hideCurrentKeyboard();
        eventListener.onRowDeleted(rowIdx);
    }

    public void selectCurrentRow() {
        if (tableModel.getSelectedRow() >= 0) {
            // The model's selected row is mapped through the key table to get the position handed
            // to scrollToRow.
            int dataIndex = tableModel.getKeyTable().indexOf(tableModel.getSelectedRow());
            // -1 from indexOf means the selected row has no position, so nothing is scrolled.
            if (dataIndex != -1) {
                scrollToRow(dataIndex);
            }
        }
    }

    /**
     * Called by the fields and by onClick for field views; gainFocus is not read. Read-only tables
     * only select the row. Editable tables commit a buffered edit when focus leaves its column or
     * row, limit keyboard navigation to the next row, scroll a last row to the top, post
     * onCellClicked and then move the highlight.
     */
    @Override
    public void onFocusStateChanged(View parent, boolean gainFocus) {
        if (parent == null) return;

        final int oldRowSelectionIdx = tableModel.getSelectedRow();
        // The parent must carry the row-index tag, because it is unboxed when passed to
        // findRowView and compared with ints.
        final Integer targetRowIdx = (Integer) parent.getTag(R.id.tag_table_row_idx);
        SelectableRow nextFocusRowView;

        String logMessage = "found next focus view with rowIdx: " + targetRowIdx;
        nextFocusRowView = findRowView(targetRowIdx);
        if (nextFocusRowView == null) {
            logMessage = "could not find row with rowIdx: " + targetRowIdx;
            return;
        }

        if (readOnly) {
            // Rows the model cannot place (-1) are ignored; other rows are highlighted without
            // clearing the previous highlight.
            int rowPosition = tableModel.findRowPosition(targetRowIdx);
            if (rowPosition != -1) {
                nextFocusRowView.applySelection(true);
                updateSelection(targetRowIdx, false);
            }
        } else {
            // In touch mode a non-focusable parent hands focus to the first child of its row, so
            // focus stays inside that row.
            if (!parent.isFocusable() && parent.isInTouchMode())
                nextFocusRowView.getChildAt(0).requestFocus();

            final int listSpinnerItemSize = pendingChanges.size();
            final CellValue listSpinnerItem;
            if (listSpinnerItemSize > 0) {
                listSpinnerItem = pendingChanges.get(listSpinnerItemSize - 1);
            } else {
                listSpinnerItem = null;
            }

            // Same-row move: the buffered edit is committed only if focus went to another column.
            // For example, with an edit buffered in column 2 of row 5, focus on column 4 commits
            // (5, 2, text); focus back on column 2 keeps the buffer. Selection and onCellClicked
            // are not updated here.
            if (targetRowIdx == oldRowSelectionIdx) //row is still same as selected one ...
            {
                // commit the pending value when another column of the same row got focus
                CellCoordinate coordinate = (CellCoordinate) parent.getTag();
                if (listSpinnerItem != null && coordinate != null) {
                    if (coordinate.column != listSpinnerItem.cellType) {
                        eventListener.onCellEdited(
                                listSpinnerItem.rowIndex,
                                listSpinnerItem.cellType,
                                listSpinnerItem.cellText);
                        pendingChanges.clear();
                    }
                }
                return;
            }

            // commit the last pending value before moving to another row
            if (listSpinnerItem != null) {
                // In keyboard navigation the commit goes ahead only when the attached row just
                // above the target is the selected row, which is a move one row down. If no row
                // above is attached, it goes ahead only while selectedItemView is null; in every
                // other case the method returns and the buffer is kept.
                if (!parent.isInTouchMode()) {
                    TableRow previousRowView = findPreviousRow(targetRowIdx);
                    if (previousRowView != null) {
                        if ((int) previousRowView.getTag(R.id.tag_table_row_idx) != oldRowSelectionIdx)
                            return;
                    } else {
                        if (selectedItemView != null)
                            return;
                    }
                }
                eventListener.onCellEdited(listSpinnerItem.rowIndex, listSpinnerItem.cellType, listSpinnerItem.cellText);
                pendingChanges.clear();
            }

            // The same keyboard check applies when nothing was buffered, so the selection moves
            // only one row at a time from the selected row. For example, with row 4 selected,
            // target 5 continues and target 7 returns.
            if (!parent.isInTouchMode()) {
                TableRow previousRowView = findPreviousRow(targetRowIdx);
                if (previousRowView != null) {
                    if ((int) previousRowView.getTag(R.id.tag_table_row_idx) != oldRowSelectionIdx)
                        return;
                } else {
                    if (selectedItemView != null)
                        return;
                }
            }

            // When the target is the last attached child and is not the model's focused data
            // index, it is scrolled to the top of the list.
            int dataIndex = tableModel.getKeyTable().indexOf(targetRowIdx);
            if (isLastRow(targetRowIdx) && dataIndex != tableModel.getFocusedDataIndex()) {
                scrollToRow(dataIndex);
            }

            final CellCoordinate coordinate = (CellCoordinate) parent.getTag();
            if (coordinate != null) {
                // onCellClicked is posted so it runs after the current focus dispatch has
                // finished.
                post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onCellClicked(coordinate.row, coordinate.column);
                    }
                });
            }
            // clearSelection reads the model's current index to remove the old highlight, so it
            // runs before the new row is highlighted and reported.
            clearSelection();
            nextFocusRowView.applySelection(true);
            updateSelection(targetRowIdx, true);

            selectedItemView = parent;
        }
    }

    /**
     * Returns one filter value per column, in column order, with null for columns that have no
     * search field or an unknown field type. With clear true, each field is reset first, so the
     * returned values are the cleared ones.
     */
    public final String[] collectInputValues(boolean clear) {
        String[] values = new String[columnCount];

        for (int i = 0; i < columnCount; i++) {
            if (cellViews[i] != null) {
                if (cellViews[i] instanceof DropDownEditText2) {
                    SpinnerEditText dropDown = (SpinnerEditText) cellViews[i];
                    if (clear) {
                        dropDown.selectedIndex = 0;
                        dropDown.setText("");
                    }

                    // With icons, indices 0, 1 and 2 map to three fixed codes and any other index
                    // leaves null. Without icons, a non-negative index selects that column
                    // answer's answerId (index 2 gives answers[2].answerId), and a negative index
                    // gives null.
                    int option = dropDown.getSelectedAnswerItemIndex();
                    if (dropDown.hasIcons) {
                        switch (option) {
                            case 0:
                                values[i] = "CODE_CHKBOX_NOFILTER";
                                break;
                            case 1:
                                values[i] = "CODE_CHKBOX_UNSELECTED";
                                break;
                            case 2:
                                values[i] = "X";
                                break;
                        }
                    } else if (option >= 0) {
                        values[i] = tableModel.getColumnAnswers(i)[option].answerId;
                    } else {
                        values[i] = null;
                    }
                } else if (cellViews[i] instanceof SearchEditText2) {
                    if (clear) {
                        ((SearchEditText2) cellViews[i]).clearText();
                    }
                    values[i] = ((SearchEditText2) cellViews[i]).getSearchValue();
                } else if (cellViews[i] instanceof DateEditText) {
                    if (clear) {
                        ((DateEditText) cellViews[i]).setText("");
                        ((DateEditText) cellViews[i]).updateCompoundDrawable();
                        ((DateEditText) cellViews[i]).hasValue = false;
                    }
                    // Date filters contribute their date text; after a clear this is whatever the
                    // emptied field reports.
                    values[i] = ((DateInputField) cellViews[i]).getDateAsString();
                }
            }
        }

        for (int i = 0; i < columnCount; i++) {
            String string = values[i];
        }
        return values;
    }

    @Override
    public int measureText(String text, app.layout.style.Orientation hintType) {
        // Measures text with this view's themed context; computeColumnWeights receives this view.
        return ViewFactory.measureText(text, hintType, getContext());
    }

    @Override
    public void onFieldInfo(View view, String message) {
        String logMessage = "OnInvalidEntry view=" + view;
        // The field is marked invalid through its tag before the listener hears of it;
        // onFieldLongPress sets the same tag to true.
        view.setTag(R.id.tag_field_valid, Boolean.valueOf(false));
        eventListener.onFieldInfo(view, message);
    }

    @Override
    public void rememberFirstVisible(int childIdx) {
        // childIdx is not used; the layout manager's first visible position is stored instead,
        // which is -1 when no item is visible.
        lastFirstVisibleRow = getFirstVisiblePosition();
    }

    @Override
    public void onFieldLongPress(View view, String message) {
        String strLog = "OnValidEntry view=" + view;
        view.setTag(R.id.tag_field_valid, Boolean.valueOf(true));
        eventListener.onFieldLongPress(view, message);
    }

    @Override
    public void onRowFocused(int rowIdx) {
        // Handles a row focus like an editable row click, without requesting focus, hiding the
        // keyboard or recording selectedItemView. Nothing happens when the row is not attached.
        tableModel.getSelectedRow();
        SelectableRow rowView = findRowView(rowIdx);
        if (rowView != null) {
            int dataIndex = tableModel.getKeyTable().indexOf(rowIdx);
            if (isLastRow(rowIdx) && dataIndex != tableModel.getFocusedDataIndex()) {
                scrollToRow(dataIndex);
            }
            clearSelection();
            rowView.applySelection(true);
            updateSelection(rowIdx, true);
        }
    }

    public int[] getColumnWeights() {
        return columnWeights;
    }

    public View getCurrentSelectedListItemView() {
        return selectedItemView;
    }

    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    /**
     * Scans the attached rows, skipping each row's first child, and looks at the first child of
     * every column container. The first focused text editor with a coordinate tag fires
     * onCellEdited at once and its value is returned; null means no such editor has focus.
     */
    public CellValue getFocusChangeValueFromCurrentTableListView() {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            SelectableRow selectableRow;
            View childView = getChildViewAt(i);
            if (childView instanceof SelectableRow) {
                selectableRow = (SelectableRow) childView;
            } else {
                continue;
            }
            int activeChildCount = selectableRow.getChildCount();
            for (int j = 1; j < activeChildCount; j++) {
                View child = selectableRow.getChildAt(j);
                if (child instanceof ViewGroup) {
                    ViewGroup editFieldContainer = (ViewGroup) child;
                    if (editFieldContainer.getChildCount() > 0) {
                        View firstEditorField = editFieldContainer.getChildAt(0);
                        if ((firstEditorField instanceof TableEditText) ||
                                (firstEditorField instanceof TableAutoSuggestEditText)) {
                            if (firstEditorField.isFocused()) {
                                CellCoordinate coordinate = (CellCoordinate) firstEditorField.getTag();
                                if (coordinate != null) {
                                    eventListener.onCellEdited(coordinate.row, coordinate.column, ((EditText) firstEditorField).getText().toString());
                                    return new CellValue(coordinate.row, coordinate.column, ((EditText) firstEditorField).getText().toString());
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public TableRow getHeaderTableRow() {
        return headerRow;
    }

    public TableRow getSearchTableRow() {
        return searchRow;
    }

    @Override
    public void onCellDetail(View cellEditor) {
        // Moves focus to the next row after the given editor's row. The editor, and any view
        // passed in recursively, must carry a CellCoordinate tag.
        int rowIdx = ((CellCoordinate) cellEditor.getTag()).row;
        int childCount = getChildCount();
        TableRow nextRow = null;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildViewAt(i);
            if (childView instanceof SelectableRow) {
                SelectableRow selectableRow = (SelectableRow) childView;
                Integer rowIdxTmp = (Integer) selectableRow.getTag(R.id.tag_table_row_idx);
                if (rowIdxTmp != null) {
                    // Requiring i < childCount − 1 ensures there is a child after the matched row.
                    if ((rowIdxTmp == rowIdx) && (i < childCount - 1)) {
                        View nextRowView = getChildViewAt(i + 1);
                        // SelectableRow is itself a TableRow, so it is tested first; the TableRow
                        // branch only sees a plain row between two selectable rows and then looks
                        // one child further.
                        if (nextRowView instanceof SelectableRow) {
                            nextRow = (SelectableRow) nextRowView;
                            break;
                        }
                        if (nextRowView instanceof TableRow) {
                            try {
                                // When i + 2 is past the end, getChildViewAt returns null, which
                                // fails the instanceof test, so no row is found.
                                View nextNextRowView = getChildViewAt(i + 2);
                                if (nextNextRowView instanceof SelectableRow) {
                                    nextRow = (TableRow) nextNextRowView;
                                    break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
        if (nextRow != null) {
            TableRow tableRow = nextRow;
            View lastFocusableViewFromRowIncludingRowInvisibleView = null;
            int childRowCount = tableRow.getChildCount();
            // Column containers are tried from the second child onward, and the first editor that
            // accepts focus ends the search.
            for (int j = 1; j < childRowCount; j++) {
                View child = tableRow.getChildAt(j);
                lastFocusableViewFromRowIncludingRowInvisibleView = child;
                if (child instanceof ViewGroup) {
                    ViewGroup editFieldContainer = (ViewGroup) child;
                    if (editFieldContainer.getChildCount() > 0) {
                        View firstEditorField = editFieldContainer.getChildAt(0);
                        if (firstEditorField.requestFocus()) {
                            return;
                        }
                    }
                }
            }
            // When no editor in that row takes focus, the call repeats from the row's last column
            // container and moves on one more row. For example, a row 4 with no focusable editors
            // passes focus on to row 5.
            if (lastFocusableViewFromRowIncludingRowInvisibleView != null) {
                onCellDetail(lastFocusableViewFromRowIncludingRowInvisibleView);
            }
        }
    }

    @Override
    public void onClick(View clickedView) {
        if (clickedView == null) return;
        // Row clicks change the selection directly; clicks on field views go through
        // onFocusStateChanged, as if the field had gained focus.
        if (clickedView instanceof SelectableRow) {
            SelectableRow clickedRow = (SelectableRow) clickedView;
            int rowIdxToBeClicked = (int) clickedRow.getTag(R.id.tag_table_row_idx);
            if (readOnly) {
                // Read-only rows that the model can place are highlighted and reported without the
                // change being forced.
                int rowPosition = tableModel.findRowPosition(rowIdxToBeClicked);
                if (rowPosition != -1) {
                    clickedRow.applySelection(true);
                    updateSelection(rowIdxToBeClicked, false);
                }
            } else {
                KeyboardUtils.hideCurrentKeyboard();
                clickedRow.requestFocus();
                int dataIndex = tableModel.getKeyTable().indexOf(rowIdxToBeClicked);
                // Like onFocusStateChanged, a clicked last row with a different focused data index
                // is scrolled to the top before the highlight moves.
                if (isLastRow(rowIdxToBeClicked) && dataIndex != tableModel.getFocusedDataIndex()) {
                    scrollToRow(dataIndex);
                }
                clearSelection();
                clickedRow.applySelection(true);
                updateSelection(rowIdxToBeClicked, true);
                // Recording the row makes later keyboard focus moves from a row with no attached
                // row above return early while it is set.
                selectedItemView = clickedView;
            }
        } else if (ViewFactory.isFieldView(clickedView)) {
            KeyboardUtils.hideCurrentKeyboard();
            onFocusStateChanged(clickedView, true);
        }
    }

    @Override
    public boolean onLongClick(View clickedView) {
        String strLog = "view=" + clickedView;
        if (clickedView == null) {
            return false;
        }

        // Only editable tables react. The row comes from a CellCoordinate tag or a DataPosition's
        // dataIndex; any other tag returns false. When a row index is found the press is consumed,
        // even if that row is not attached.
        if (!readOnly) {
            KeyboardUtils.hideCurrentKeyboard();
            Object objTag = clickedView.getTag();
            if (objTag == null) return false;
            Integer rowIndex = null;
            if (objTag instanceof CellCoordinate) {
                rowIndex = ((CellCoordinate) objTag).row;
            } else if (objTag instanceof DataPosition) {
                rowIndex = ((DataPosition) objTag).dataIndex;
            }
            if (rowIndex != null) {
                clearSelection();
                KeyboardUtils.hideCurrentKeyboard();
                SelectableRow row = findRowView(rowIndex);
                if (row != null) {
                    // Commits the focused text editor's value before the selection changes.
                    commitFocusedValue();
                    int oldSelectionRowIndex = tableModel.getSelectedRow();
                    // A long press on the selected row deselects it in the model, fires
                    // onColumnChanged and disables the detail button; any other row is selected
                    // and reported. For example, with row 2 selected, pressing row 2 deselects it
                    // and pressing row 6 gives onRowSelected(6).
                    if (rowIndex == oldSelectionRowIndex) {
                        //row is now deselected...
                        if (!clickedView.isFocusable()) {
                            // In touch mode a non-focusable pressed view passes focus to the row's
                            // first child before the row is deselected.
                            if (clickedView.isInTouchMode()) {
                                View firstView = row.getChildAt(0);
                                firstView.requestFocus();
                            }
                        }
                        row.applySelection(false);
                        tableModel.deselectRow(rowIndex);
                        eventListener.onColumnChanged(rowIndex);
                        eventListener.setDetailButtonEnabled(false);
                        if (clickedView.isFocusable() && clickedView.isFocused()) {
                            clickedView.clearFocus();
                        }
                    } else {
                        row.applySelection(true);
                        updateSelection(rowIndex, true);
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the superclass runs; column widths change only through the constructor and
        // rebuildTable.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setTableHeadersVisibility(boolean visible) {
        // rebuildCells sets the header visibility again from the model and config, which overrides
        // this value.
        if (visible) {
            headerRow.setVisibility(View.VISIBLE);
        } else {
            headerRow.setVisibility(View.GONE);
        }

    }

    /**
     * Returns the selectable row just before the target row, stepping over one plain TableRow in
     * between as onCellDetail does. It returns null when there is none or the target is not attached.
     */
    public SelectableRow findPreviousRow(int i) {
        int childCount = this.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View childView = getChildViewAt(j);
            if (childView instanceof SelectableRow) {
                SelectableRow selectableRow = (SelectableRow) childView;
                int rowIdx = (int) selectableRow.getTag(R.id.tag_table_row_idx);
                if (rowIdx == i) {
                    // The directly preceding child wins; j − 2 covers one plain TableRow in
                    // between. If the target row matches but neither child before it is a
                    // selectable row, the loop carries on and then returns null.
                    if (j > 0 && getChildViewAt(j - 1) instanceof SelectableRow) return (SelectableRow) getChildViewAt(j - 1);
                    if (j > 1 && getChildViewAt(j - 2) instanceof SelectableRow) return (SelectableRow) getChildViewAt(j - 2);
                }
            }
        }
        return null;
    }

    public final View createCellView(int columnIdx, app.layout.style.Orientation fieldOrientation, byte alignment,
                                byte expecting, ClientAnswer[] options, String title) throws PositionException {
        View cellView;
        // Columns without a cell get an empty LinearLayout, so their slot still takes its weight
        // in the search row. A PositionException from the model reaches rebuildCells, which logs
        // it and skips the column.
        if (tableModel.hasCell(columnIdx)) {
            cellView = ViewFactory.createTableField(
                    getContext(),
                    tableModel.getCellLabel(columnIdx),
                    tableModel.getOrientation(),
                    tableModel.getCellType(columnIdx),
                    tableModel.getKeyTable().helper.labels[columnIdx],
                    fieldOrientation, alignment, expecting,
                    options, startupDelegate,
                    searchModel,
                    tableModel.getColumnPadding(columnIdx),
                    tableModel.getColumnMargin(columnIdx),
                    tableStyle,
                    tableLayout,
                    tableModel);

            // Each search field type registers this view for value changes and search focus.
            if (cellView instanceof SearchEditText2) {
                ((SearchEditText2) cellView).setValueChangeListener(this);
                ((SearchEditText2) cellView).setSearchFieldFocusListener(this);
            } else if (cellView instanceof SearchEditText) {
                ((SearchEditText) cellView).setValueChangeListener(this);
                ((SearchEditText) cellView).setSearchFieldFocusListener(this);
            } else if (cellView instanceof SpinnerEditText) {
                ((SpinnerEditText) cellView).setValueChangeListener(this);
                ((SpinnerEditText) cellView).setSearchFieldFocusListener(this);
            }else if (cellView instanceof DateEditText) {
                ((DateEditText) cellView).setValueChangeListener(this);
                ((DateEditText) cellView).setSearchFieldFocusListener(this);
            }
        } else {
            cellView = new LinearLayout(getContext());
        }

        return cellView;
    }

    public final void rebuildCells(boolean preserveViews) {
        // Views are removed without a layout request; rebuildTable invalidates afterwards. Removal
        // is needed when views are reused, since addView rejects a child that still has a parent.
        searchRow.removeAllViewsInLayout();
        headerRow.removeAllViewsInLayout();
        boolean hasError;

        // Only columns with a positive weight are taken into account. The largest of their
        // vertical alignments is passed through resolveBorderColor, and the result is handed to
        // every header's configure call.
        ArrayList<Byte> alignments = new ArrayList<>();
        for (int j = 0; j < columnCount; j++) {
            if (columnWeights[j] > 0) {
                alignments.add(tableModel.getCellOrientation(j).vertical);
            }
        }

        byte x = ViewStyles.maxByte(alignments);
        int alignment = ViewStyles.resolveBorderColor(x);


        for (int i = 0; i < columnCount; i++) {
            // columns of cell format 32 get neither a search cell nor a header
            if (tableModel.getCellFormat(i) != 32) {
                try {
                    // With preserveViews true nothing in the try block can throw, so the existing
                    // field in cellViews is reused as it is.
                    if (!preserveViews) {
                        byte fieldAlignment = tableModel.getCellAlign(i);
                        ClientAnswer[] options = tableModel.getColumnAnswers(i);
                        tableModel.prepareCell(i);
                        byte expecting = tableModel.getCellFormat(i);
                        String fieldTitle = tableModel.getCellLabel(i);
                        cellViews[i] = createCellView(
                                i,
                                tableModel.getOrientation(),
                                fieldAlignment, expecting, options, fieldTitle);
                        // A search field's tag is its bare column index.
                        cellViews[i].setTag(i);
                        // The focus request and keyboard toggle happen only when the field does
                        // not already have focus, so the keyboard is not toggled a second time.
                        if (tableModel.shouldFocusCell(i)) {
                            if (!cellViews[i].isFocused()) {
                                cellViews[i].requestFocus();
                                KeyboardUtils.toggleKeyboard();
                            }
                        }
                    }
                    hasError = false;
                } catch (PositionException ex) {
                    hasError = true;
                    // On failure the column's slot keeps its earlier value, which is null on the
                    // first build, and the column is left out of both rows.
                    Log.e(TAG, "Error initializing Table header. Table cell (" + ex.getLocation() + ") is not initialized.");
                }

                if (!hasError && cellViews[i] != null) {
                    // A width of 0 with a weight lets the TableRow share the space by weight; with
                    // weights {1, 2, 1}, the middle column gets half. Search cells have no bottom
                    // margin, while headers below get one.
                    TableRow.LayoutParams layoutToUse = new TableRow.LayoutParams(0, -1, (float) columnWeights[i]);
                    layoutToUse.setMargins(WidgetDimens.dividerInset, WidgetDimens.dividerInset, WidgetDimens.dividerInset, 0);
                    cellViews[i].setLayoutParams(layoutToUse);
                    // setOnFocusChangeListener replaces any listener a field set on itself, so the
                    // field's own onFocusChange is called from here. Gaining focus also sets
                    // selectedItemView to null, which affects keyboard navigation in
                    // onFocusStateChanged.
                    cellViews[i].setOnFocusChangeListener(new OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                selectedItemView = null;
                            }
                            if (v instanceof SearchEditText) {
                                ((SearchEditText) v).onFocusChange(v, hasFocus);
                            } else if (v instanceof DateEditText) {
                                ((DateEditText) v).onFocusChange(v, hasFocus);
                            } else if (v instanceof SpinnerEditText) {
                                ((SpinnerEditText) v).onFocusChange(v, hasFocus);
                            } else if (v instanceof SearchEditText2) {
                                ((SearchEditText2) v).onFocusChange(v, hasFocus);
                            }
                        }
                    });

                    // A zero-weight column keeps its field, which still feeds collectInputValues,
                    // but the field is not shown.
                    if (cellViews[i] != null && columnWeights[i] > 0) {
                        searchRow.addView(cellViews[i]);
                    }

                    if (!preserveViews) {
                        app.layout.style.Orientation alignment1 = tableModel.getCellOrientation(i);
                        byte type = tableModel.getCellType(i);
                        String label = tableModel.getCellLabel(i);
                        boolean required = tableModel.isCellRequired(i);
                        boolean ascending = tableModel.getKeyTable().textFlags[i];
                        boolean sorted = tableModel.getKeyTable().primaryFlags[i];

                        // Inflated with no parent; its layout params are set below, once the
                        // weights are known.
                        TableColumnHeader header = (TableColumnHeader) LayoutInflater.from(getContext()).inflate(R.layout.table_column_header, null);

                        header.configure(tableModel.getTableStyle(), tableModel.getTableLayout(), alignment1, type, required, sorted, ascending, label, i, alignment, false);
                        // Registers this view as one of the header's listeners.
                        header.listeners.add(this);
                        columnHeaders[i] = header;
                    }

                    layoutToUse = new TableRow.LayoutParams(0, -1, (float) columnWeights[i]);
                    layoutToUse.setMargins(WidgetDimens.dividerInset, WidgetDimens.dividerInset, WidgetDimens.dividerInset,
                            WidgetDimens.dividerInset);
                    if (columnHeaders[i] != null) columnHeaders[i].setLayoutParams(layoutToUse);

                    if (columnHeaders[i] != null && columnWeights[i] > 0) {
                        headerRow.addView(columnHeaders[i]);
                    }
                }
            }
        }

        // The search row is shown only for expanded tables. The header row is shown only when the
        // model has a header row and the table is selectable, so a selectable table without a
        // header row still hides it.
        searchRow.setVisibility(tableConfig.expanded ? View.VISIBLE : GONE);
        headerRow.setVisibility(!tableModel.hasHeaderRow() || !tableConfig.selectable ? View.GONE : View.VISIBLE);
    }

    /**
     * True only when the row is the last attached child after unwrapping. For example, with five
     * children attached, a row in child 4 is the last; rows further down that are not laid out yet
     * are not considered.
     */
    public final boolean isLastRow(int rowIdx) {
        int listSize = getChildCount();
        for (int x = 0; x < listSize; x++) {
            View childView = getChildViewAt(x);
            if (childView instanceof SelectableRow) {
                SelectableRow selectableRow = (SelectableRow) childView;
                int selectableRowIdx = (int) selectableRow.getTag(R.id.tag_table_row_idx);
                if (selectableRowIdx == rowIdx) {
                    if (x == listSize - 1) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
