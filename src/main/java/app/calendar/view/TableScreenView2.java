/*
 * Screen view that shows a ContentModel in one of two forms: a scrolling table (a TableListView
 * built by rebuildTable) or a single-row form of MultiTextItem fields inside a scroll view (built
 * by rebuildForm). It forwards edits, row selections and searches to the screen listener as
 * events. open swaps the table out for the form and clear swaps it back, and refresh compares the
 * model's detail flag with the detailMode field to choose between them. Raw values that fail
 * validation are kept in cachedValues under ViewFactory.cellKey keys; storeValue adds and removes
 * them, rebuilds show them again, and validateOnSubmit uses them to refuse a submit and jump to
 * the topmost invalid row. currentRow, cells and tableView are shared by most callbacks, and
 * tableView is null while the form shows and after release.
 */
package app.calendar.view;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.api.command.CommandHandler;
import app.controller.event.dispatch.listener.ScreenActionListener;
import app.camera3.ClientProxy;
import app.controller.event.input.ChangeEventData;
import app.controller.event.input.RowEvent;
import app.controller.event.input.ToggleViewEventData;
import app.controller.event.input.TextEvent;
import app.layout.style.Orientation;
import app.list.sort.KeyTable;
import app.model.element.ContentModel;
import app.synevel.screen.SynevelScreen;
import app.screen.base.BaseScreen;
import app.screen.table.CellPosition;
import app.screen.table.PositionException;
import app.session.engine.StartupDelegate;
import app.table.dialogs.CellCoordinate;
import app.table.dialogs.CellFlags;
import app.table.dialogs.CellValue;
import app.table.dialogs.DeferredViewUpdater;
import app.table.dialogs.SelectableRow;
import app.table.dialogs.TableActionListener;
import app.table.dialogs.TableEventListener;
import app.table.dialogs.TableListView;
import app.table.dialogs.TableOptionsDialog;
import app.table.dialogs.TableOptionsListener;
import app.table.field.TableFieldView;
import app.table.field.search.SearchEditText2;
import app.ui.field.StepperField;
import app.ui.form.group.CustomToast;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ErrorProvider;
import app.ui.form.group.Executable;
import app.ui.form.group.InputErrorCallback;
import app.ui.form.group.ItemClickListener;
import app.ui.form.group.ViewActionListener;
import app.ui.edittext.ValidatedEditText;
import app.ui.group.MultiTextItem;
import app.ui.headerbar.SwitchViewBarView;
import app.ui.headerbar.SwitchViewListener;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.input.ViewUtils;
import app.ui.link.LinkTextView;
import app.ui.titlebar.ComplexTitleBar;
import app.ui.titlebar.api.ActionListener;
import app.ui.titlebar.api.FooterTitleBarView;
import app.ui.titlebar.api.TitleBarView;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ClientAnswer;
import app.wire.survey.ScreenGroup;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.NonFocusingScrollView;
import com.zenlaro.client.android.ui.commons.edittext.TableAutoSuggestEditText;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;
import com.zenlaro.client.android.ui.table.widget.TableEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * View for table screens, supports both form (detail) and table mode
 */
public class TableScreenView2 extends BaseScreen implements IconButton.IconButtonClickListener,
        View.OnClickListener, SwitchViewListener, ActionListener, TableEventListener,
        TableOptionsListener, CommandHandler, InputErrorCallback, TableActionListener,
        ViewTreeObserver.OnGlobalLayoutListener, ItemClickListener,
        TextView.OnEditorActionListener, ViewActionListener, ScreenActionListener {

    public static final int PLACEHOLDER_ID = 0;

    /**
     * Bar holding the previous and next row controls. The first rebuildForm inflates it and later
     * rebuilds reuse it, detaching it from its old parent before adding it again.
     */
    public LinearLayout navigationLayout;
    public IconButton prevRowButton;
    public TextView prevRowText;
    public IconButton nextRowButton;
    public TextView nextRowText;
    /**
     * Target row of the last previous or next click, read by the runnable that onClick posts.
     */
    public int pendingRowIndex;
    /**
     * Current table widget. Each rebuildTable replaces it, and open and release set it to null, so
     * most table-mode code checks it first.
     */
    public TableListView tableView;
    /**
     * Kept so release can unregister the same focus listener that rebuildTable registered.
     */
    public ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener;
    /**
     * Options dialog opened by onActionClick; release dismisses it if it is still showing.
     */
    public TableOptionsDialog detailDialog;
    /**
     * Model row to scroll to once a table exists, or -1 for none. It is set from the model's
     * initial focus and by move, and reset to -1 after the scroll.
     */
    public int pendingFocusRow = -1;
    /**
     * Row of the invalid cached value that validateOnSubmit chose, or -1 for none;
     * setFocusAndShowSoftKeyboard looks up that row's view.
     */
    public int focusedRowIndex = -1;

    /**
     * When true, screen is in detail mode (single-row form view)
     */
    public boolean detailMode;

    /**
     * Cell to focus once the table has been laid out
     */
    public CellPosition pendingFocusCell;

    /**
     * Set when row data was removed or reloaded, cleared by onResumeView
     */
    public boolean needsRebuild;

    /**
     * Last RecyclerView scroll state reported by the listener set in rebuildTable, where 0 is
     * idle. onOptionsSelected and ScrollWaitThread wait for 0, and onRefresh forces it back to 0.
     */
    public int scrollState;
    /**
     * Raw cell text keyed by ViewFactory.cellKey(row, column). storeValue adds only values that
     * fail validation, but onFieldInfo and onFieldLongPress add any value, so validateOnSubmit
     * checks every entry again before reporting it.
     */
    public Hashtable<String, String> cachedValues;
    /**
     * Key handed to the header action and to setActionButtonVisible for the options button.
     */
    public final String settingsKey;

    /**
     * Data model backing this view
     */
    public final ContentModel tableModel;

    /**
     * Row the view treats as current, or -1 for none. getEventData, onInputError and onViewUpdated
     * look up fields of this row, while rebuildForm and the navigation use the model's selected
     * row instead.
     */
    public int currentRow;
    /**
     * True for display mode 16. It disables the switch button, makes onItemClicked ignore clicks,
     * makes getEventData return null and makes onRowSelected answer the row directly.
     */
    public final boolean readOnly;
    /**
     * Size whose width is passed to every table rebuild; applyLayout replaces it.
     */
    public Size2 size;
    /**
     * Focusable view that the constructor adds as the first child.
     */
    public final View focusAnchor;
    public ScrollView scrollView;
    /**
     * Vertical layout inside scrollView that rebuildForm empties and refills with the navigation
     * bar and one field per column.
     */
    public LinearLayout rowContainer;
    /**
     * Row and column counts read once in the constructor, used for the initial value scan and for
     * every per-column loop.
     */
    public final int rowCount2;
    public final int columnCount3;
    /**
     * Detail-form fields indexed by column and filled by rebuildForm. An entry is null before the
     * first form build, or when building that column threw PositionException.
     */
    public final MultiTextItem[] cells;
    /**
     * Both flags come from the model once: the first gates the switch button, the second the
     * options action button.
     */
    public final boolean switchViewAllowed;
    public final boolean detailEnabled;
    /**
     * Search and header flags used to build each TableListView. onConfirm replaces them with the
     * dialog's choice, and their selectable flag also gates header visibility in onRefresh.
     */
    public CellFlags columnState;
    /**
     * Set only in the special layout, where one ComplexTitleBar serves as header, switch bar and
     * footer control.
     */
    public ComplexTitleBar headerView;
    /**
     * Switch-view bar: the ComplexTitleBar in the special layout, otherwise the HeaderBar.
     */
    public SwitchViewBarView headerBar3;
    /**
     * Holds the options action button: the ComplexTitleBar in the special layout, otherwise the
     * FooterBar.
     */
    public TitleBarView footerControl;
    public FooterTitleBarView footerBar;
    /**
     * Parent of the question text and of either the table rows or scrollView; open and clear swap
     * its children.
     */
    public ViewGroup contentContainer;

    /**
     * Constructor of the view class.
     * Initializes the view with both table and detail table view.
     */
    public TableScreenView2(View context, ScreenGroup tableScreenModel, boolean isCmdScreen,
                            SynevelScreen dispatcher, DismissListener parentListener,
                            StartupDelegate callback, Size2 size) {
        super(context, tableScreenModel, isCmdScreen, dispatcher, parentListener, callback);
        detailMode = false;
        pendingFocusCell = null;
        needsRebuild = false;
        scrollState = 0;
        cachedValues = new Hashtable<>();
        setContentDescription("TableScreenView");
        settingsKey = "table-settings";

        // The screen model must be a ContentModel, or this cast throws ClassCastException.
        tableModel = (ContentModel) tableScreenModel;
        currentRow = tableModel.getSelectedRow();
        // Display mode 16 is the one treated as read-only.
        readOnly = (tableModel.getDisplayMode() == 16);

        this.size = size;

        focusAnchor = ViewFactory.createFocusView();
        focusAnchor.setFocusable(true);
        // The scroll view hosts the detail form; it is only attached to the content container
        // while in detail mode (see open).
        this.scrollView = new NonFocusingScrollView(getContext());
        rowContainer = new LinearLayout(getContext());
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rowContainer);
        rowCount2 = tableModel.getRowCount();
        columnCount3 = tableModel.getColumnCount();
        this.cells = new MultiTextItem[columnCount3];

        // Two separate focus hints. The initial focus only gives a row for rebuildTable to scroll
        // to, while the focus cell is focused by onGlobalLayout once its field is laid out.
        CellPosition focus = tableModel.getInitialFocus();
        if (focus != null) pendingFocusRow = focus.row;
        pendingFocusCell = tableModel.getFocusCell();

        switchViewAllowed = tableModel.isSwitchViewAllowed();
        this.detailEnabled = tableModel.isOptionsEnabled();

        columnState = new CellFlags(tableModel.isSearchEnabled(), tableModel.isHeaderVisible());
        // Every model value goes through storeValue, so values that already fail validation land
        // in cachedValues and are reported by validateOnSubmit. Cells that throw PositionException
        // are skipped.
        for (int r = 0; r < rowCount2; r++) {
            for (int c = 0; c < columnCount3; c++) {
                try {
                    String value = tableModel.getCellValue(r, c);
                    this.storeValue(r, c, value);
                } catch (PositionException e) {
                }
            }
        }

        // focusAnchor is added before the header and the content container, so it is this view's
        // first child.
        addView(focusAnchor);

        // The special layout puts one ComplexTitleBar into all three header and footer fields,
        // while the other layout builds a separate HeaderBar and FooterBar.
        if (hasSpecialLayout) {
            Bitmap backBmp = dimensions.getDetailViewIcon(false);
            Bitmap backBmpPressed = dimensions.getDetailViewIcon(true);
            Bitmap tableBmp = dimensions.getSettingsIcon(false);
            Bitmap tableBmpPressed = dimensions.getSettingsIcon(true);
            // Without the options feature, the header gets no settings icons and no key.
            if (detailEnabled) {
                headerView = addHeaderWithActions(backBmp, backBmpPressed, tableBmp, tableBmpPressed, settingsKey,
                        this, this);
            } else {
                headerView = addHeaderWithActions(backBmp, backBmpPressed, null, null, null, this, this);
            }
            ComplexTitleBar bar = headerView;
            headerBar3 = bar;
            footerControl = bar;
        } else {
            // The normal header's switch button starts with the detail-view icon; open changes it
            // to the table-view icon and clear changes it back.
            HeaderBar headerBar = createHeaderBar(tableModel);
            headerBar3 = headerBar;
            Bitmap tableBmp = dimensions.getDetailViewIcon(false);
            Bitmap tableBmpPressed = dimensions.getDetailViewIcon(true);
            headerBar.switchViewButton.setCombinedBackground(tableBmp, tableBmpPressed);
            headerBar3.setSwitchViewButtonListener(this);
            FooterBar footer = createFooterBar();
            footerBar = footer;
            footerControl = footer;
            footer.setActionButtonIcons(dimensions.getSettingsIcon(false), dimensions.getSettingsIcon(true));
            footerControl.setActionButtonListener(this);
        }

        if (hasSpecialLayout) {
            contentContainer = ViewFactory.createSpecialContainer();
            addView(contentContainer);
            // headerView is taken out of any parent it has so it can move into the content
            // container. It is added there only when the model shows a title bar; otherwise it
            // stays detached.
            ViewParent parent = headerView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup parent3 = (ViewGroup) parent;
                parent3.removeView(headerView);
            }
            if (tableModel.isTitleBarVisible()) {
                contentContainer.addView(headerView);
            }
        } else {
            contentContainer = ViewFactory.createContainer();
            addView(contentContainer);
        }

        // Added before rebuildTable, so the question text sits above the search row, the header
        // row and the table.
        addQuestionText(tableModel.getQuestionText(), contentContainer);

        // The switch button starts enabled only when the model already has a selected row,
        // switching is allowed and the view is not read-only.
        setSwitchButtonEnabled(tableModel.getSelectedRow() != -1);

        // Search values are read before the table exists and applied after construction by the
        // posted task, because addAll needs the search fields that rebuildTable creates.
        String[] values = tableModel.getSearchValues();
        rebuildTable();

        // the options button is only offered when at least one column is visible
        TableListView listView = tableView;
        // Finds the first column with a positive weight. Weights {0, 0, 3} stop at index 2 with
        // true, while {0, 0} or an empty array end with false.
        boolean hasVisibleColumn;
        int res = 0;
        while (true) {
            int[] widths = listView.columnWeights;
            if (res >= widths.length) {
                hasVisibleColumn = false;
                break;
            }

            if (widths[res] > 0) {
                hasVisibleColumn = true;
                break;
            }

            ++res;
        }

        // The options button shows only when some column is visible and the options feature is on.
        footerControl.setActionButtonVisible(hasVisibleColumn && detailEnabled, settingsKey);
        if (values != null) {
            post(new ScreenDialogStringsRunnable(this, values));
        }
    }

    /**
     * Static bridge that lets the runnable posted in validateOnSubmit reach the private focus
     * method.
     */
    public static void focusField(TableScreenView2 view, String tag) {
        view.setFocusAndShowSoftKeyboard(tag);
    }

    /**
     * Collects the answerText of each answer the model gives for the cell. If getAnswers throws or
     * returns null, the caught exception makes the result null.
     */
    public static String[] getAnswerTexts(int row, int column, ContentModel tableModel) {
        String[] texts = null;

        try {
            ClientAnswer[] answers = tableModel.getAnswers(row, column);
            texts = new String[answers.length];

            for (int i = 0; i < answers.length; ++i) {
                ClientAnswer ans = answers[i];
                texts[i] = ans.answerText;
            }
        } catch (Exception e) {
        }

        return texts;
    }

    /**
     * Focuses the input of the tagged column in row focusedRowIndex. Empty tags, columns that are
     * not editable and rows that are not laid out are ignored.
     */
    private void setFocusAndShowSoftKeyboard(String tag) {
        if (!StringUtils2.isEmpty(tag)) {
            final int columnIndex = ViewFactory.parseColumnIndex(tag);
            TableRow rowView = tableView.findRowView(focusedRowIndex);
            if (columnIndex > -1 && tableModel.isColumnEditable(columnIndex) && rowView != null) {
                int visibleIndex = 0;

                // Counts only cell containers that hold at least one child. For column 2 with
                // children [filled, empty, filled, filled], visibleIndex goes from 0 to 1 at child
                // 0, child 1 is skipped, it goes from 1 to 2 at child 2, and child 3 is the
                // target.
                for (int i = 0; i < rowView.getChildCount() && visibleIndex <= columnIndex; ++i) {
                    View cell = rowView.getChildAt(i);
                    if (cell instanceof ViewGroup) {
                        ViewGroup cellContainer = (ViewGroup) cell;
                        if (cellContainer.getChildCount() > 0) {
                            if (visibleIndex != columnIndex) {
                                ++visibleIndex;
                            } else {
                                final View targetInput = cellContainer.getChildAt(0);
                                // Only TableEditText and TableAutoSuggestEditText inputs get
                                // focus; for any other input the loop still stops at the break
                                // below.
                                if (targetInput instanceof TableEditText || targetInput instanceof TableAutoSuggestEditText) {
                                    // Focus and keyboard are requested 400 ms later on the input
                                    // itself. The keyboard type comes from the field type at
                                    // currentRow, not focusedRowIndex, and a PositionException
                                    // there only skips the keyboard, because focus was already
                                    // requested.
                                    targetInput.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            targetInput.requestFocus();

                                            try {
                                                KeyboardUtils.showKeyboardForType(targetInput, tableModel.getFieldType(currentRow, columnIndex));
                                            } catch (PositionException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }, 400L);
                                }
                                break;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Icon button clicks share the onClick handling.
     */
    @Override
    public void onIconButtonClick(IconButton button) {
        this.onClick(button);
    }

    /**
     * Back is allowed only when validateOnSubmit passes; a false result keeps the screen.
     */
    @Override
    public boolean handleBack(boolean showHeaders) {
        return validateOnSubmit();
    }

    @Override
    public void onViewSelected(View view) {
        ViewFactory.moveFocusUp(detailMode, false, tableView, view, cells, tableModel, currentRow);
    }

    /**
     * Returns true only when no cached value fails validation. It first commits the field being
     * edited, and in detail mode it stops at the first form field reporting an error. Otherwise it
     * scans cachedValues, picks the topmost invalid row, selects and focuses it, and returns
     * false; when that row is not the one shown in the form, it returns to the table first.
     */
    @Override
    public boolean validateOnSubmit() {
        if (tableModel.isDetailMode()) {
            // Committing runs the focused field through onItemClicked and storeValue, so its
            // current text is in cachedValues before the scan.
            commitFocusedEditor();
            boolean isValid = true;

            for (int i = 0; i < columnCount3; ++i) {
                MultiTextItem item = cells[i];
                if (item != null) {
                    View cell = item.getValueView();
                    // A field counts only if it is both an ErrorProvider reporting an error and an
                    // Executable. Its execute runs later from the UI queue, and the loop stops at
                    // the first such field.
                    if (cell instanceof ErrorProvider && ((ErrorProvider) cell).hasError() && cell instanceof Executable) {
                        final Executable exec = (Executable) cell;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                exec.execute();
                            }
                        });
                        isValid = false;
                        break;
                    }
                }
            }

            if (!isValid) {
                // The footer returned by createFooterBar has its OK button reset to unpressed in a
                // posted task.
                final FooterBar footer = createFooterBar();
                post(new Runnable() {
                    @Override
                    public void run() {
                        footer.setOkButtonPressed(false);
                    }
                });
                return false;
            }
        } else {
            TableListView listView = tableView;
            // In table mode the table commits its own focused value; with no table there is
            // nothing to commit.
            if (listView != null) {
                listView.commitFocusedValue();
            }
        }

        // Reset before the scan so a row from an earlier call is not reused.
        focusedRowIndex = -1;
        String invalidTag = null;
        if (cachedValues.size() != 0) {
            Enumeration<String> keys = cachedValues.keys();

            // find the invalid cached value that sits in the topmost row
            while (keys.hasMoreElements()) {
                // A PositionException from any model lookup skips only this entry.
                try {
                    String tag = keys.nextElement();
                    int r = ViewFactory.parseRowIndex(tag, true);
                    int c = ViewFactory.parseColumnIndex(tag);
                    String cachedValue = cachedValues.get(tag);
                    byte dataType = tableModel.getFieldType(r, c);
                    boolean isAnswerSet = tableModel.isEditable(r, c);
                    String[] answerTexts = getAnswerTexts(r, c, tableModel);
                    // Type 21 is checked against the model's integer range, and text that does not
                    // parse is treated as minRange and so passes. With range 1..10, "12" is
                    // reported, while "abc" and "5" are skipped.
                    if (dataType == 21) {
                        int minRange = tableModel.getMinValue(r, c);
                        int maxRange = tableModel.getMaxValue(r, c);
                        int inputInt;
                        try {
                            inputInt = Integer.parseInt(cachedValue);
                        } catch (NumberFormatException e) {
                            inputInt = minRange;
                        }
                        if (inputInt >= minRange && inputInt <= maxRange) {
                            continue;
                        }
                    } else if (ViewFactory.isValidValue(cachedValue, dataType, isAnswerSet, answerTexts) || r == -1) {
                        continue;
                    }

                    // Rows compare by their KeyTable position, not by row number. With invalid
                    // rows 7 and 3, where indexOf(7) is 0 and indexOf(3) is 4, row 7 is kept. On
                    // equal positions the row found first stays.
                    if (focusedRowIndex == -1) {
                        focusedRowIndex = r;
                    } else {
                        KeyTable keyTable = tableModel.getKeyTable();
                        if (keyTable.indexOf(focusedRowIndex) <= keyTable.indexOf(r)) {
                            continue;
                        }
                        focusedRowIndex = r;
                    }
                    // invalidTag changes together with focusedRowIndex, so it names a key of the
                    // row that is kept.
                    invalidTag = tag;
                } catch (PositionException e) {
                }
            }

            if (focusedRowIndex != -1) {
                // In detail mode, an invalid row that is the one in the form keeps the form and
                // runs the field's error action. Any other invalid row sends a submit toggle event
                // and posts clear so the table returns first.
                if (tableModel.isDetailMode()) {
                    if (focusedRowIndex == tableModel.getSelectedRow()) {
                        // The column is the integer after the first underscore of the tag, so a
                        // tag ending in "_5" points at cells[5].
                        int c = Integer.parseInt(invalidTag.substring(invalidTag.indexOf("_") + 1));
                        if (cells[c] != null) {
                            View valueView = cells[c].getValueView();
                            if (valueView instanceof ErrorProvider && ((ErrorProvider) valueView).hasError() && valueView instanceof Executable) {
                                final Executable exec = (Executable) valueView;
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        exec.execute();
                                    }
                                });
                            }
                        }

                        return false;
                    }

                    // The toggle event is built with true here, unlike the plain toggle sent by
                    // onSwitchViewClick.
                    ToggleViewEventData submitEvent = new ToggleViewEventData(tableModel.getScreenId(), true);
                    listener.sendSubmit(submitEvent);

                    // clear is posted before the focus runnable below, so in this case the table
                    // is rebuilt before that runnable runs.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            clear();
                        }
                    });
                }

                final String tag = invalidTag;

                // Posted so the work runs after the current event. It rebuilds the table at its
                // current width, moves the row highlight and the model's selection to the invalid
                // row, shows the invalid-fields toast, then focuses the cell named by tag.
                post(new Runnable() {
                    @Override
                    public void run() {
                        TableListView listView = tableView;
                        listView.rebuildTable(listView.viewWidth, false);
                        tableView.clearSelection();
                        SelectableRow row = tableView.findRowView(focusedRowIndex);
                        if (row != null) {
                            row.applySelection(true);
                        }

                        tableModel.selectRow(focusedRowIndex);
                        tableView.selectCurrentRow();
                        setSwitchButtonEnabled(true);
                        CustomToast.showToast(getContext(), theme.getText("table-invalid-fields"), tableModel.getMessageStyle(), 1);
                        TableScreenView2.focusField(TableScreenView2.this, tag);
                    }
                });
                return false;
            }
        }

        // An empty cache, or one whose entries all pass, allows the submit.
        return true;
    }

    /**
     * Refreshes one cell from the model. The value goes through storeValue first, so an invalid
     * model value lands in cachedValues; then either the table cell container or the form field
     * for that cell is updated.
     */
    @Override
    public void swap(int row, int column) {
        try {
            String value = tableModel.getCellValue(row, column);
            this.storeValue(row, column, value);
        } catch (PositionException e) {
        }

        boolean inDetail = this.detailMode;
        // Table mode updates the laid-out cell container in place unless needsRebuild is set, in
        // which case onRefresh notifies the adapter instead. findCellContainer returns null for a
        // row that is not laid out, and that null is passed on.
        if (!inDetail && !this.needsRebuild) {
            ViewGroup container = findCellContainer(row, column);
            ViewFactory.updateTableCell(container, tableModel, row, column, appCallbacks, parentListener);
        } else if (inDetail && row == tableModel.getSelectedRow()) {
            int len = cells.length;
            int i = 0;
            MultiTextItem item;

            while (true) {
                if (i >= len) {
                    item = null;
                    break;
                }
                item = cells[i];
                Object coord = item != null ? item.getTag() : null;
                if (coord != null && coord instanceof CellCoordinate) {
                    CellCoordinate cell = (CellCoordinate) coord;
                    if (cell.row == row && cell.column == column) {
                        break;
                    }
                }
                i++;
            }

            ViewFactory.updateDetailCell(item, tableModel, row, column, appCallbacks, parentListener);
        }

    }

    /**
     * Stores the new size, commits a pending table edit, hides the keyboard and rebuilds whichever
     * mode the model is in.
     */
    @Override
    public void applyLayout(Size2 size) {
        this.size = size;
        if (!tableModel.isDetailMode()) {
            if (tableView != null) {
                tableView.commitFocusedValue();
            }

            KeyboardUtils.hideCurrentKeyboard();
        } else {
            KeyboardUtils.hideCurrentKeyboard();
        }

        refreshContent();
    }

    /**
     * Commits pending edits, hides the keyboard and sends a toggle event in a posted task; the
     * view does not change its own mode here.
     */
    @Override
    public void onSwitchViewClick() {
        if (tableView != null) {
            tableView.commitFocusedValue();
        }

        // In detail mode every field's text is captured. Text editors go through storeValue, and
        // steppers go into cachedValues through onFieldLongPress or onFieldInfo, both of which
        // store the value whether or not it has an error.
        if (detailMode) {
            commitFocusedEditor();
            int len = cells.length;

            for (int i = 0; i < len; ++i) {
                MultiTextItem item = cells[i];
                if (item != null) {
                    View valueView = item.getValueView();
                    if (valueView != null) {
                        Object tag = valueView.getTag();
                        if (tag != null && tag instanceof CellCoordinate) {
                            CellCoordinate coord = (CellCoordinate) tag;
                            if (valueView instanceof ValidatedEditText) {
                                String text = ((ValidatedEditText) valueView).getText().toString();
                                storeValue(coord.row, coord.column, text);
                            } else if (valueView instanceof StepperField) {
                                StepperField stepper = (StepperField) valueView;
                                if (stepper.hasError()) {
                                    onFieldLongPress(valueView, stepper.getValue());
                                } else {
                                    onFieldInfo(valueView, stepper.getValue());
                                }
                            }
                        }
                    }
                }
            }
        }

        KeyboardUtils.hideCurrentKeyboard();
        // Posted so the toggle event is sent after this click's commits and the keyboard hide.
        post(new Runnable() {
            @Override
            public void run() {
                ToggleViewEventData evt = new ToggleViewEventData(tableModel.getScreenId());
                listener.sendSubmit(evt);
            }
        });
    }

    /**
     * Commits one detail field. It reads the value and stops if storeValue rejects it, leaving the
     * raw text in cachedValues. Otherwise it sends an AnswerResponse wrapped for the cell's action
     * type and drops the cache entry. Read-only views and views without a CellCoordinate tag are
     * ignored.
     */
    @Override
    public void onItemClicked(View rowContainer0, Object action) {
        if (rowContainer0 != null && !this.readOnly) {
            Object tag = rowContainer0.getTag();
            if (tag != null && tag instanceof CellCoordinate) {
                CellCoordinate cell = (CellCoordinate) tag;
                int row = cell.row;
                int column = cell.column;
                try {
                    short answerId = tableModel.getAnswerId(row, column);
                    String value = tableModel.getClientKey(row, column);
                    byte actionType = tableModel.getActionType(row, column);
                    String v = ViewFactory.readCellValue(tableModel, rowContainer0, row, column);
                    if (!storeValue(row, column, v)) {
                        return;
                    }
                    AnswerResponse answer = new AnswerResponse(answerId, value, v);
                    listener.enqueue(createMenuItem(actionType, answer));
                    cachedValues.remove(ViewFactory.cellKey(row, column));
                } catch (PositionException e) {
                }
            }
        }
    }

    /**
     * Builds the detail form for the model's selected row. The navigation bar comes first, then
     * one MultiTextItem per column with title, subtitle, info and value views, and finally the IME
     * actions of the editable fields are set.
     */
    public final void rebuildForm() {
        if (rowContainer != null) {
            // removeAllViewsInLayout empties the container without requesting a layout pass in the
            // middle of the rebuild.
            rowContainer.removeAllViewsInLayout();
        }

        LinearLayout navigation;
        // The navigation bar is inflated and wired only once; later rebuilds reuse it after
        // detaching it from its parent.
        if (navigationLayout == null) {
            navigation = (LinearLayout) ClientProxy.getInstance().getLayoutInflater()
                    .inflate(R.layout.table_form_navigation_linear_layout, null);
            Orientation navigationStyle = tableModel.getNavigationStyle();
            TextView textView = (TextView) navigation.findViewById(R.id.TablePrevRowText);
            prevRowText = textView;
            ViewStyles.applyTextStyle(textView, navigationStyle);
            prevRowText.setGravity(19);
            prevRowText.setText(theme.getText("command-previous-row"));
            prevRowText.setLines(2);
            prevRowText.setEllipsize(TextUtils.TruncateAt.END);
            prevRowText.setOnClickListener(this);
            nextRowText = (TextView) navigation.findViewById(R.id.TableNextRowText);
            ViewStyles.styleText(nextRowText, navigationStyle, (byte) 0, navigationStyle.color);
            nextRowText.setGravity(21);
            nextRowText.setText(theme.getText("command-next-row"));
            nextRowText.setLines(2);
            nextRowText.setEllipsize(TextUtils.TruncateAt.END);
            nextRowText.setOnClickListener(this);
            prevRowButton = (IconButton) navigation.findViewById(R.id.TablePrevRowImageButton);
            prevRowButton.setContentDescription("TS_PREVIOUS");
            prevRowButton.setCombinedBackground(dimensions.getPreviousIcon(false), dimensions.getPreviousIcon(true));
            prevRowButton.setOnIconButtonClickListener(this);
            nextRowButton = (IconButton) navigation.findViewById(R.id.TableNextRowImageButton);
            nextRowButton.setContentDescription("TS_NEXT");
            nextRowButton.setCombinedBackground(dimensions.getNextIcon(false), dimensions.getNextIcon(true));
            nextRowButton.setOnIconButtonClickListener(this);
        } else {
            if (navigationLayout.getParent() != null) {
                ((ViewGroup) navigationLayout.getParent()).removeView(navigationLayout);
            }

            navigation = navigationLayout;
        }

        navigationLayout = navigation;
        this.rowContainer.addView(navigation);
        // Run after re-adding the bar so its visibility reflects the row shown now.
        this.updateNavigationButtons();
        // The form shows the model's selected row, which can differ from currentRow.
        int idx = tableModel.getSelectedRow();

        for (int i = 0; i < this.columnCount3; ++i) {
            LinkTextView titleView = new LinkTextView(this.getContext());
            ViewFactory.setupTitleView(titleView, this.tableModel, i);
            LinkTextView subtitleView = new LinkTextView(this.getContext());
            ViewFactory.setupSubtitleView(subtitleView, this.tableModel, i);
            LinkTextView infoView = new LinkTextView(this.getContext());
            ViewFactory.setupInfoView(infoView, this.tableModel, idx, i);
            View validated = ViewFactory.createValueView(this.getContext(), this.isTablet, this.tableModel, idx, i,
                    this.appCallbacks, this.parentListener, this, this.callback, this, this);
            // Stores the column index on the value view under tag_view_index.
            validated.setTag(R.id.tag_view_index, Integer.valueOf(i));
            String cellTag = ViewFactory.cellKey(idx, i);
            // A cached raw value replaces the model value, so text that failed validation is shown
            // again, as typed, after a rebuild.
            if (validated instanceof TextView && this.cachedValues.containsKey(cellTag)) {
                ((TextView) validated).setText(this.cachedValues.get(cellTag));
            } else if (validated instanceof StepperField && this.cachedValues.containsKey(cellTag)) {
                AutoCompleteTextView stepperEditText = ((StepperField) validated).getStepperEditText();
                if (stepperEditText != null) {
                    stepperEditText.setText(this.cachedValues.get(cellTag));
                }
            }

            MultiTextItem item;
            try {
                // Each attribute lookup falls back to 0 or false when the model throws
                // PositionException for this cell, so one bad attribute does not drop the field.
                byte layoutType;
                try {
                    layoutType = this.tableModel.getFieldLayoutType(idx, i);
                } catch (PositionException e) {
                    e.printStackTrace();
                    layoutType = 0;
                }

                byte fieldType;
                try {
                    fieldType = this.tableModel.getFieldType(idx, i);
                } catch (PositionException e) {
                    e.printStackTrace();
                    fieldType = 0;
                }

                try {
                    this.tableModel.getFieldFormat(idx, i);
                } catch (PositionException e) {
                    e.printStackTrace();
                }

                try {
                    this.tableModel.getFieldMask(idx, i);
                } catch (PositionException e) {
                    e.printStackTrace();
                }

                boolean multiline;
                try {
                    multiline = this.tableModel.isMultiline(idx, i);
                } catch (PositionException e) {
                    e.printStackTrace();
                    multiline = false;
                }

                int maxLength;
                try {
                    maxLength = this.tableModel.getMaxLength(idx, i);
                } catch (PositionException e) {
                    e.printStackTrace();
                    maxLength = 0;
                }

                byte inputMode;
                try {
                    inputMode = this.tableModel.getInputMode(idx, i);
                } catch (PositionException e) {
                    e.printStackTrace();
                    inputMode = 0;
                }

                byte titleStyle;
                try {
                    titleStyle = this.tableModel.getTitleStyle(idx, i);
                } catch (PositionException e) {
                    e.printStackTrace();
                    titleStyle = 0;
                }

                byte valueStyle;
                try {
                    valueStyle = this.tableModel.getValueStyle(idx, i);
                } catch (PositionException e) {
                    e.printStackTrace();
                    valueStyle = 0;
                }

                item = new MultiTextItem(this.getContext(), this.tableModel.getDisplayMode(), layoutType, fieldType,
                        multiline, maxLength, inputMode, titleView, subtitleView, validated, infoView, false,
                        titleStyle, valueStyle, this.tableModel.getCellStyle(), false);
                // A PositionException from tagging, or from the insets and margins lookups, leaves
                // cells[i] null even when the item was already added to the container.
                ViewFactory.tagCell(item, idx, i);
                this.rowContainer.addView(item);
                ViewStyles.applyMarginsToViews(this.tableModel.getCellInsets(idx, i), item);
                ViewStyles.applyPaddingToViews(this.tableModel.getCellMargins(idx, i), item);
            } catch (PositionException e) {
                item = null;
            }
            this.cells[i] = item;
        }

        // the last editable text field finishes input, all others move to the next field
        if (cells != null) {
            boolean lastAssigned = false;

            // Walking from the last column down, the first editable field of type 0 to 5, 7 or 21
            // gets action 6 and this view as its editor action listener; the others get action 5.
            // With such fields in columns 1, 3 and 4, column 4 gets 6 and columns 3 and 1 get 5.
            for (int i = cells.length - 1; i >= 0; --i) {
                if (cells[i] != null) {
                    try {
                        View valueView = cells[i].getValueView();
                        if (valueView != null) {
                            byte fieldType = tableModel.getFieldType(idx, i);
                            boolean isAnswerSet = tableModel.isEditable(idx, i);
                            if (isAnswerSet && (fieldType >= 0 && fieldType <= 5 || fieldType == 21 || fieldType == 7) && isAnswerSet) {
                                // For steppers the inner edit text is the view that gets
                                // configured.
                                if (valueView instanceof StepperField) {
                                    valueView = ((StepperField) valueView).getStepperEditText();
                                }

                                if (valueView != null && valueView instanceof EditText && valueView.isFocusable()) {
                                    if (!lastAssigned) {
                                        ((EditText) valueView).setOnEditorActionListener(this);
                                        ViewStyles.setImeAction((EditText) valueView, 6);
                                        lastAssigned = true;
                                    } else {
                                        ViewStyles.setImeAction((EditText) valueView, 5);
                                    }
                                }
                            }
                        }
                    } catch (PositionException e) {
                    }
                }
            }
        }

    }

    /**
     * Selects a row. In table mode a changed row is highlighted; when highlightRow reports the row
     * as not fully visible, selectCurrentRow is posted and the highlight is retried 200 ms later.
     * In detail mode the form is rebuilt.
     */
    @Override
    public void toggle(final int row) {
        if (!this.detailMode) {
            if (this.currentRow != row) {
                this.currentRow = row;
                if (this.tableView != null && !this.highlightRow(row)) {
                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tableView != null) {
                                tableView.selectCurrentRow();
                            }

                        }
                    });
                    this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            highlightRow(row);
                        }
                    }, 200L);
                }
            }

            this.setSwitchButtonEnabled(true);
        } else {
            this.currentRow = row;
            this.refreshContent();
        }

    }

    /**
     * Clears the selection in table mode: it disables the switch button, resets currentRow and
     * unselects every laid-out row view that carries a row index tag. In model detail mode nothing
     * happens.
     */
    @Override
    public void close(int row) {
        if (!tableModel.isDetailMode()) {
            setSwitchButtonEnabled(false);
            currentRow = -1;
            int rowCount = tableView.getChildCount();

            for (int i = 0; i < rowCount; ++i) {
                View triggeredRow = tableView.getChildViewAt(i);
                if (triggeredRow instanceof SelectableRow
                        && (Integer) triggeredRow.getTag(R.id.tag_table_row_idx) != null) {
                    ((SelectableRow) triggeredRow).applySelection(false);
                }
            }
        }

    }

    /**
     * Returns the laid-out cell container tagged with this row and column. It returns null in
     * model detail mode, without a table, or when the row is not laid out.
     */
    public final ViewGroup findCellContainer(int row, int column) {
        if (tableModel.isDetailMode()) {
            return null;
        }

        if (tableView != null) {
            int rowChildCount = tableView.getChildCount();

            for (int i = 0; i < rowChildCount; i++) {
                View rowView = tableView.getChildViewAt(i);

                if (rowView instanceof SelectableRow) {
                    TableRow tableRow = (SelectableRow) rowView;
                    int cellCount = tableRow.getChildCount();

                    for (int j = 0; j < cellCount; j++) {
                        if (tableRow.getChildAt(j) instanceof ViewGroup) {
                            ViewGroup cellContainer = (ViewGroup) tableRow.getChildAt(j);
                            Object tag = cellContainer.getTag();

                            if (tag != null && tag instanceof CellCoordinate) {
                                CellCoordinate coord = (CellCoordinate) tag;
                                if (coord.row == row && coord.column == column) {
                                    return cellContainer;
                                }
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Creates a new TableListView with the current width, flags and cachedValues, and registers
     * the layout, focus and scroll listeners. It adds the search row (if enabled), the header row
     * and the table to the content container in that order, then restores the selection and
     * consumes pendingFocusRow.
     */
    public final void rebuildTable() {
        TableListView listView = tableView = new TableListView(getContext(), isTablet, tableModel, size.width,
                columnState, this, appCallbacks, readOnly, parentListener, cachedValues, this, callback);
        // Width match-parent and height 0 with weight 1, so the table takes the container height
        // left over after the header rows.
        listView.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0F));
        // This layout listener drives onGlobalLayout, which focuses pendingFocusCell once its cell
        // exists.
        tableView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // hide the keyboard when focus moves to something that takes no text input
        focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, final View newFocus) {
                // EditTexts, steppers and views tagged with tag_field_dummy keep the keyboard.
                if (newFocus != null && !(newFocus instanceof EditText) && !(newFocus instanceof StepperField)
                        && newFocus.getTag(R.id.tag_field_dummy) == null) {
                    TableScreenView2.this.post(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.hideKeyboard(newFocus);
                        }
                    });
                }
            }
        };
        tableView.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);
        // Records the scroll state that onOptionsSelected and ScrollWaitThread read.
        tableView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;
            }
        });
        if (tableModel.isSearchEnabled()) {
            contentContainer.addView(tableView.getSearchTableRow());
        }
        contentContainer.addView(tableView.getHeaderTableRow());
        contentContainer.addView(tableView);
        contentContainer.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        tableView.requestFocus();
        setSwitchButtonEnabled(tableModel.getSelectedRow() != -1);
        if (tableModel.getSelectedRow() != -1) {
            tableView.selectCurrentRow();
        }
        // KeyTable.indexOf turns the model row into its display position before scrolling; the
        // pending row is then cleared.
        int row = pendingFocusRow;
        if (row >= 0) {
            TableListView list = tableView;
            list.scrollToRow(list.tableModel.getKeyTable().indexOf(row));
            pendingFocusRow = -1;
        }
        // Editor listeners go only to the rows laid out so far.
        attachEditorListeners();
    }

    /**
     * Runs after the model changed. It notifies the adapter when rows were removed or copied,
     * updates header visibility and the form's navigation, resets scrollState to idle and
     * reattaches editor listeners to the rows now laid out.
     */
    @Override
    public void onRefresh() {
        // needsRebuild is not cleared here; onResumeScreen clears it.
        if (!detailMode && needsRebuild) {
            tableView.tableAdapter.notifyDataSetChanged();
        }

        if (tableView != null) {
            tableView.setTableHeadersVisibility(tableModel.isHeaderVisible() && columnState.selectable);
        }

        if (this.detailMode) {
            this.updateNavigationButtons();
        }

        this.scrollState = 0;
        this.attachEditorListeners();
    }

    /**
     * Validates a cell value. An invalid value is stored raw in cachedValues and false is
     * returned, and a valid value of any type but 21 also removes the cell's cache entry. Type 21
     * checks an integer range: with 1..10, "12" is cached and returns false, while "5" returns
     * true but leaves an older cache entry in place. Any exception, such as unparsable type-21
     * text, ends in true without caching.
     */
    public final boolean storeValue(int row, int column, String value) {
        try {
            byte dataType = tableModel.getFieldType(row, column);
            boolean isAnswerSet = tableModel.isEditable(row, column);
            String[] answerTexts = getAnswerTexts(row, column, tableModel);
            if (dataType == 21) {
                int minRange = tableModel.getMinValue(row, column);
                int maxRange = tableModel.getMaxValue(row, column);
                int inputInt = Integer.parseInt(value);
                if (inputInt < minRange || inputInt > maxRange) {
                    cachedValues.put(ViewFactory.cellKey(row, column), value);
                    return false;
                }
            } else {
                if (!ViewFactory.isValidValue(value, dataType, isAnswerSet, answerTexts)) {
                    cachedValues.put(ViewFactory.cellKey(row, column), value);
                    return false;
                }
                if (cachedValues.size() > 0) {
                    cachedValues.remove(ViewFactory.cellKey(row, column));
                }
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Puts each non-null search value into the search field at the same index, then sends the
     * values as a search through onOptionsSelected. It needs a table to exist; the constructor
     * posts it after rebuildTable.
     */
    @Override
    public void addAll(String[] answers) {
        if (answers != null) {
            TableListView listView = tableView;
            if (listView.cellViews != null) {
                for (int i = 0; i < answers.length; i++) {
                    if (answers[i] != null) {
                        View[] views = listView.cellViews;
                        if (views[i] != null && views[i] instanceof EditText) {
                            ((EditText) views[i]).setText(answers[i]);
                        }
                    }
                }
            }
            onOptionsSelected(answers);
        }
    }

    /**
     * Commits the first detail field whose editor has focus, through onItemClicked. That is a
     * focused TextItemEditText, or a stepper whose inner edit text is focused; other fields are
     * left as they are.
     */
    public final void commitFocusedEditor() {
        int i = 0;
        for (int len = columnCount3; i < len; i++) {
            MultiTextItem rowContainer = cells[i];
            if (rowContainer != null) {
                View cell = rowContainer.getValueView();

                if (cell instanceof TextItemEditText && cell.isFocused()) {
                    Object tag = ((TextItemEditText) cell).getTag();
                    if (tag != null && tag instanceof CellCoordinate) {
                        onItemClicked(cell, null);
                        return;
                    }
                } else if (cell instanceof StepperField) {
                    AutoCompleteTextView stepperEditText = ((StepperField) cell).getStepperEditText();
                    if (stepperEditText != null && stepperEditText.isFocused()) {
                        Object tag = cell.getTag();
                        if (tag != null && tag instanceof CellCoordinate) {
                            onItemClicked(cell, null);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds whichever view the model's detail flag selects; table mode needs tableView to
     * exist.
     */
    public final void refreshContent() {
        if (tableModel.isDetailMode()) {
            rebuildForm();
        } else {
            tableView.rebuildTable(size.width, false);
        }

    }

    public final void updateNavigationButtons() {
        int currentRow = tableModel.getSelectedRow();
        // At the ends of the KeyTable order, previousInGroup and nextInGroup return the row itself, which
        // is how missing neighbours are detected.
        int prevIdx = tableModel.getKeyTable().previousInGroup(currentRow);
        boolean canPrev = prevIdx != currentRow;
        boolean canNext = tableModel.getKeyTable().nextInGroup(currentRow) != currentRow;
        // The whole bar is GONE when neither neighbour exists, that is, when both lookups return
        // the row itself. A single missing side is INVISIBLE, so the other side keeps its place.
        navigationLayout.setVisibility(canPrev || canNext ? View.VISIBLE : View.GONE);
        // Resets the pressed state that onClick set.
        prevRowButton.setPressed(false);
        prevRowButton.setVisibility(canPrev ? View.VISIBLE : View.INVISIBLE);
        prevRowText.setVisibility(canPrev ? View.VISIBLE : View.INVISIBLE);
        nextRowButton.setPressed(false);
        nextRowButton.setVisibility(canNext ? View.VISIBLE : View.INVISIBLE);
        nextRowText.setVisibility(canNext ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Marks the laid-out row whose index tag equals row as selected and unselects the others. It
     * returns true only when that row lies strictly inside the table's drawing rect: with a rect
     * of 0..800, a row at 10..110 gives true, while a row at 0..100, or one not laid out, gives
     * false.
     */
    public final boolean highlightRow(int row) {
        if (tableView == null) {
            return false;
        }

        int i = 0;
        int count = tableView.getChildCount();
        boolean rowVisible = false;

        for (; i < count; i++) {
            View rowContainer = tableView.getChildViewAt(i);

            if (rowContainer instanceof SelectableRow) {
                Integer idx = (Integer) rowContainer.getTag(R.id.tag_table_row_idx);

                if (idx != null) {
                    SelectableRow selectableRow = (SelectableRow) rowContainer;
                    Rect r = new Rect();
                    tableView.getDrawingRect(r);
                    float top = selectableRow.getTop(),
                            bottom = top + selectableRow.getHeight();

                    boolean isSelectedRow = idx == row;

                    if (isSelectedRow && !selectableRow.selected) {
                        selectableRow.applySelection(true);
                    } else if (!isSelectedRow && selectableRow.selected) {
                        selectableRow.applySelection(false);
                    }

                    if (r.top < top && r.bottom > bottom && !rowVisible && isSelectedRow) {
                        rowVisible = true;
                    }
                }
            }
        }

        return rowVisible;
    }

    /**
     * Clears the flag that remove and copy set, so swap updates cells directly again.
     */
    @Override
    public void onResumeScreen() {
        needsRebuild = false;
    }

    /**
     * Enabled only when the model allows switching, the caller asks for it and the view is not
     * read-only.
     */
    public void setSwitchButtonEnabled(boolean enabled) {
        headerBar3.setSwitchViewButtonEnabled(switchViewAllowed && enabled && !readOnly);
    }

    /**
     * Sets this view as editor action listener on every TableEditText in the laid-out rows. Rows
     * bound later get it on the next call from onRefresh, rebuildTable or clear.
     */
    public final void attachEditorListeners() {
        if (tableView != null) {
            int i = 0;

            for (int rowCount = tableView.getChildCount(); i < rowCount; ++i) {
                View rowView = tableView.getChildViewAt(i);

                if (rowView instanceof SelectableRow) {
                    SelectableRow row = (SelectableRow) rowView;
                    List editors = ViewUtils.collectChildrenByClass(row, TableEditText.class, null);
                    Iterator iterator = editors.iterator();

                    while (iterator.hasNext()) {
                        View editor = (View) iterator.next();
                        if (editor instanceof EditText) {
                            ((EditText) editor).setOnEditorActionListener(this);
                        }
                    }
                }
            }

        }
    }

    /**
     * Sends a change event for the cell; any exception from the model lookups drops the event.
     */
    @Override
    public void onCellClicked(int row, int chineseTitle) {
        try {
            listener.enqueue(new ChangeEventData(tableModel.getScreenId(), tableModel.getAnswerId(row, chineseTitle),
                    tableModel.getClientKey(row, chineseTitle)));
        } catch (Exception e) {
        }

    }

    /**
     * Returns from the form to the table, but only when detailMode is set. It restores the
     * detail-view switch icon, takes the flag again from the model, removes the form's scroll
     * view, shows the options button again and builds a new table.
     */
    @Override
    public void clear() {
        if (detailMode) {
            if (headerBar3 != null) {
                headerBar3.setSwitchViewIcons(dimensions.getDetailViewIcon(false), dimensions.getDetailViewIcon(true));
            }

            detailMode = tableModel.isDetailMode();
            contentContainer.removeView(scrollView);
            setSwitchButtonEnabled(tableModel.getSelectedRow() > -1);
            if (detailEnabled) {
                footerControl.setActionButtonVisible(true, settingsKey);
            }

            // rebuildTable runs before refreshContent so the table exists when refreshContent
            // rebuilds it.
            rebuildTable();
            attachEditorListeners();
            refreshContent();
            if (tableView != null) {
                tableView.selectCurrentRow();
            }

        }
    }

    /**
     * The argument indexes cells, so it selects a form field of the current row, whose info text
     * then shows the model's hint in the hint style. This happens only in detail mode, and a
     * PositionException leaves the field unchanged.
     */
    @Override
    public void onInputError(int rowNumber) {
        if (this.detailMode) {
            int currentRow = this.currentRow;
            MultiTextItem tableTextMultiRow = this.cells[rowNumber];

            try {
                String hint = this.tableModel.getHint(currentRow, rowNumber);
                Orientation orientation = this.tableModel.getHintStyle(currentRow, rowNumber);
                ViewStyles.styleText(tableTextMultiRow.valueInfoTextView, orientation, (byte) 0, orientation.color);
                tableTextMultiRow.valueInfoTextView.setText(hint);
                tableTextMultiRow.updateTextLayout(false, null, null);
                tableTextMultiRow.invalidate();
            } catch (PositionException e) {
            }

        }
    }

    /**
     * The argument is used as a model row. A row with an action sends that action as a menu item;
     * otherwise the row is unselected in the model and the switch button disabled. currentRow is
     * reset in both cases.
     */
    @Override
    public void onColumnChanged(int newVisibleCount) {
        currentRow = -1;
        if (tableModel.hasRowAction(newVisibleCount)) {
            AnswerResponse ar = new AnswerResponse(tableModel.getRowAnswerId(newVisibleCount),
                    tableModel.getRowClientKey(newVisibleCount), "");
            listener.enqueue(createMenuItem(tableModel.getRowActionType(newVisibleCount), ar));
        } else {
            setSwitchButtonEnabled(false);
            tableModel.unselectRow(newVisibleCount);
        }

    }

    /** The row form's fields report their validation (onFieldInfo, onFieldLongPress); the rest needs nothing here. */
    @Override
    public void onRowFocused(int rowIndex) {
    }

    @Override
    public void onCellDetail(View anchor) {
    }

    @Override
    public void onFocusStateChanged(View view, boolean focused) {
    }

    /**
     * Caches the value for the field's cell without validating it; validateOnSubmit checks it
     * later.
     */
    @Override
    public void onFieldInfo(View view, String value) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof CellCoordinate) {
            CellCoordinate coord = (CellCoordinate) tag;
            cachedValues.put(ViewFactory.cellKey(coord.row, coord.column), value);
        }

    }

    /**
     * Same storage as onFieldInfo: the value is cached for the field's cell whether it is valid or
     * not.
     */
    @Override
    public void onFieldLongPress(View view, String value) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof CellCoordinate) {
            String message = "onValidEntry view=" + view;
            CellCoordinate coord = (CellCoordinate) tag;
            cachedValues.put(ViewFactory.cellKey(coord.row, coord.column), value);
        }

    }

    /**
     * Shows the message in the info text of the given column's form field, only in detail mode. A
     * PositionException from the hint style lookup skips the message.
     */
    @Override
    public void onInputErrorText(int column, String message) {
        if (detailMode) {
            int row = currentRow;
            MultiTextItem item = cells[column];

            try {
                tableModel.getHintStyle(row, column);
                item.setValueInfoText(message, false);
            } catch (PositionException e) {
            }

        }
    }

    /**
     * Key code 19 is KeyEvent.KEYCODE_DPAD_UP and is consumed for every action. On ACTION_DOWN (0)
     * with an EditText focused, focus moves to the field above through moveFocusUp. Every other
     * key takes the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        if (keyCode != 19) {
            return super.dispatchKeyEvent(event);
        } else {
            if (action == 0) {
                View currentFocus = ClientProxy.getInstance().activity.getCurrentFocus();
                if (currentFocus instanceof EditText) {
                    ((EditText) currentFocus).getText().toString();
                    ViewFactory.moveFocusUp(detailMode, false, tableView, currentFocus, cells, tableModel, currentRow);
                }
            }

            return true;
        }
    }

    /**
     * Sends a row event for the deleted row; the view itself is not changed here.
     */
    @Override
    public void onRowDeleted(int row) {
        RowEvent evt = new RowEvent(tableModel.getScreenId(), row);
        listener.enqueue(evt);
    }

    /**
     * Commits a table cell edit. Invalid text stays in cachedValues and nothing is sent. Type 6
     * text is converted by the model before sending; then the cache entry is dropped and the
     * answer is enqueued for the cell's action type.
     */
    @Override
    public void onCellEdited(int row, int column, String value) {
        try {
            byte fieldType = tableModel.getFieldType(row, column);
            if (!storeValue(row, column, value)) {
                return;
            }
            short answerId = tableModel.getAnswerId(row, column);
            String clientKey = tableModel.getClientKey(row, column);
            byte actionType = tableModel.getActionType(row, column);
            String answerValue = fieldType == 6 ? tableModel.convertValue(row, column, value) : value;
            cachedValues.remove(ViewFactory.cellKey(row, column));
            AnswerResponse answer = new AnswerResponse(answerId, clientKey, answerValue);
            listener.enqueue(createMenuItem(actionType, answer));
        } catch (PositionException e) {
        }
    }

    /**
     * In table mode, re-tints the laid-out row view for this model row. It uses the KeyTable's
     * selectable flag and alternating colour at the row's display position, then reapplies the
     * row's selection state so it redraws.
     */
    @Override
    public void rename(int row) {
        if (!detailMode) {
            KeyTable keyTable = tableModel.getKeyTable();
            ViewGroup tableRow = tableView;
            SelectableRow selectableRow = null;

            if (tableRow != null) {
                int rowCount = tableRow.getChildCount();

                for (int i = 0; i < rowCount; i++) {
                    View view = tableView.getChildViewAt(i);

                    if (view instanceof SelectableRow) {
                        selectableRow = (SelectableRow) view;
                        Integer idx = (Integer) selectableRow.getTag(R.id.tag_table_row_idx);

                        if (idx != null && idx == row) {
                            break;
                        }

                    }

                    // Reached only when the child did not match, so after the loop selectableRow
                    // is non-null only for the matching row.
                    selectableRow = null;
                }
            }

            if (selectableRow != null) {
                int keyIndex = keyTable.indexOf(row);
                boolean enabled = keyTable.isSelectable(keyIndex);
                int color = keyTable.alternatingSide(keyIndex);
                selectableRow.tintEnabled = enabled;
                selectableRow.tintColor = color;
                selectableRow.applySelection(selectableRow.selected);
            }
        }
    }

    /**
     * Focuses the search field at index when the search row is expanded; the keyboard is shown
     * only when that field is a SearchEditText2.
     */
    @Override
    public void delete(int index) {
        TableListView listView = tableView;
        if (listView.tableConfig.expanded) {
            listView.cellViews[index].requestFocus();
            View[] views = listView.cellViews;
            if (views[index] instanceof SearchEditText2) {
                View view = views[index];
                KeyboardUtils.showKeyboard(view);
            }
        }
    }

    /**
     * Sends the search values at once when the table is idle. While it scrolls, a new
     * ScrollWaitThread waits for idle and sends them then; each such call starts its own thread.
     */
    @Override
    public void onOptionsSelected(String[] sel) {
        TextEvent textEvent = new TextEvent(tableModel.getScreenId(), sel);
        if (scrollState == 0) {
            listener.enqueue(textEvent);
        } else {
            new ScrollWaitThread(this, textEvent).start();
        }
    }

    /**
     * Returns the answer for the field being edited so it can travel with the screen's event. It
     * returns null when read-only, when nothing is focused, or when the value fails storeValue, in
     * which case the raw text is cached. Detail mode uses a focused TextItemEditText of
     * currentRow, and table mode asks the table for its focused cell's value.
     */
    @Override
    public Object getEventData() {
        if (readOnly) {
            return null;
        } else {
            if (tableModel.isDetailMode()) {
                for (int i = 0; i < columnCount3; ++i) {
                    MultiTextItem cell = cells[i];
                    View view;

                    if (cell != null && (view = cell.getValueView()) != null && view instanceof TextItemEditText && view.isFocused()) {
                        try {
                            short answerId = tableModel.getAnswerId(currentRow, i);
                            String clientKey = tableModel.getClientKey(currentRow, i);
                            String value = ViewFactory.readCellValue(tableModel, view, currentRow, i);

                            if (storeValue(currentRow, i, value)) {
                                return new AnswerResponse(answerId, clientKey, value);
                            }
                        } catch (PositionException ex) {
                        }
                    }
                }
            } else {
                CellValue cellValue = tableView.getFocusChangeValueFromCurrentTableListView();
                if (cellValue != null) {
                    try {
                        int row = cellValue.rowIndex;
                        int column = cellValue.cellType;
                        String value = cellValue.cellText;
                        short answerId = tableModel.getAnswerId(row, column);
                        String clientKey = tableModel.getClientKey(row, column);
                        getAnswerTexts(row, column, tableModel);

                        if (storeValue(row, column, value)) {
                            return new AnswerResponse(answerId, clientKey, value);
                        }
                    } catch (PositionException ex) {
                    }
                }
            }

            return null;
        }
    }

    /**
     * Commits a pending table edit and opens the options dialog with the current flags, as wide as
     * the screen and wrap-content high; the choice comes back through onConfirm.
     */
    @Override
    public void onActionClick() {
        if (tableView != null) {
            tableView.commitFocusedValue();
        }

        detailDialog = new TableOptionsDialog(columnState, this, tableModel.isSearchEnabled(), tableModel.isHeaderVisible(), tableModel);
        detailDialog.getWindow().setLayout(ClientProxy.getInstance().getScreenSize(), -2);
        detailDialog.show();
    }

    /**
     * Enables the switch button only when the selected row appears in the first getSize entries of
     * the KeyTable flags: selected row 4 with flags {2, 4, 9} enables it, row 5 does not. Then the
     * column headers and the row selection are refreshed.
     */
    @Override
    public void save() {
        int currentRow = tableModel.getSelectedRow();
        boolean enabled = false;
        if (currentRow != -1 && tableModel.getKeyTable().getSize() > 0) {
            for (int i = 0; i < tableModel.getKeyTable().getSize(); ++i) {
                if (currentRow == tableModel.getKeyTable().flags[i]) {
                    enabled = true;
                    break;
                }
            }
        }

        setSwitchButtonEnabled(enabled);
        this.tableView.updateColumnHeaders();
        this.tableView.selectCurrentRow();
    }

    /**
     * Ignored when the model has no rows or the row is already current. A read-only view answers
     * "X" for the row at once when its answer id is not -1. Otherwise a row action is enqueued,
     * or, with no action, the row is selected in the model and the switch button enabled.
     */
    @Override
    public void onRowSelected(int row) {
        tableModel.getRowAnswerId(row);
        tableModel.getRowClientKey(row);
        tableModel.getRowCount();
        if (tableModel.getRowCount() != 0 && currentRow != row) {
            currentRow = row;
            if (readOnly) {
                if (tableModel.getRowAnswerId(row) != -1) {
                    AnswerResponse resp = new AnswerResponse(tableModel.getRowAnswerId(row), tableModel.getRowClientKey(row), "X");
                    listener.sendAnswerResponse(resp, tableModel.getScreenId());
                }
            } else {
                if (tableModel.hasRowAction(row)) {
                    AnswerResponse answer = new AnswerResponse(tableModel.getRowAnswerId(row), tableModel.getRowClientKey(row), "X");
                    listener.enqueue(createMenuItem(tableModel.getRowActionType(row), answer));
                } else {
                    setSwitchButtonEnabled(true);
                    tableModel.selectRow(row);
                }

            }
        }
    }

    /**
     * Remembers the row, then in a posted task scrolls the table to the row's display position and
     * clears the pending row.
     */
    @Override
    public void move(int i, int j) {
        pendingFocusRow = i;
        this.post(new Runnable() {
            @Override
            public void run() {
                TableScreenView2 targetView = TableScreenView2.this;
                targetView.tableView.scrollToRow(targetView.tableModel.getKeyTable().indexOf(TableScreenView2.this.pendingFocusRow));
                TableScreenView2.this.pendingFocusRow = -1;
            }
        });
    }

    @Override
    public void remove(int row) {
        // Drops every cached value of the removed row so validateOnSubmit no longer reports it.
        int i = 0;

        for (int cellsCount = this.columnCount3; i < cellsCount; ++i) {
            this.cachedValues.remove(ViewFactory.cellKey(row, i));
        }

        // Losing the current row also disables the switch button.
        if (this.currentRow == row) {
            this.currentRow = -1;
            this.setSwitchButtonEnabled(false);
        }

        // Tells onDataChanged to notify the adapter and makes swap skip direct cell
        // updates.
        this.needsRebuild = true;
    }

    /**
     * Takes the dialog's new search and header flags and rebuilds the current mode with them.
     */
    @Override
    public void onConfirm(CellFlags columnState) {
        this.columnState = columnState;
        this.refreshContent();
    }

    /**
     * In model detail mode it commits the focused field; the previous and next controls then
     * select the neighbouring row through onRowSelected and rebuild the form in a posted task. A
     * click on the footer control opens the options dialog in either mode.
     */
    @Override
    public void onClick(View clickedView) {
        if (tableModel.isDetailMode()) {
            commitFocusedEditor();
            if (clickedView != null && (clickedView == prevRowButton || clickedView == prevRowText)) {
                KeyboardUtils.hideCurrentKeyboard();
                prevRowButton.setPressed(true);
                // Stored in a field so the posted runnable selects the row computed here. When
                // previousInGroup returns the same row, as at the first row, nothing happens.
                pendingRowIndex = tableModel.getSelectedRow();
                int prevIdx = tableModel.getKeyTable().previousInGroup(pendingRowIndex);
                if (prevIdx != pendingRowIndex) {
                    pendingRowIndex = prevIdx;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onRowSelected(pendingRowIndex);
                            refreshContent();
                        }
                    });
                }
            } else if (clickedView != null && (clickedView == nextRowButton || clickedView == nextRowText)) {
                KeyboardUtils.hideCurrentKeyboard();
                nextRowButton.setPressed(true);
                pendingRowIndex = tableModel.getSelectedRow();
                // Same rule as above: at the last row nextInGroup returns the row itself and nothing
                // happens.
                int nextIdx = tableModel.getKeyTable().nextInGroup(pendingRowIndex);
                if (nextIdx != pendingRowIndex) {
                    pendingRowIndex = nextIdx;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onRowSelected(pendingRowIndex);
                            refreshContent();
                        }
                    });
                }
            }
        }

        if (clickedView != null && clickedView == footerControl) {
            KeyboardUtils.hideCurrentKeyboard();
            onActionClick();
        }

    }

    /**
     * Re-applies the row selection after the configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (tableView != null) {
            tableView.selectCurrentRow();
        }

    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // 6: done, 5: next, 7: previous
        if (view != null && view instanceof EditText && actionId == 6) {
            KeyboardUtils.hideKeyboard(view);
            view.clearFocus();
            return true;
        }
        // Next moves to the following table cell in table mode, or to the next form field through
        // onViewUpdated.
        if (view != null && view instanceof EditText && actionId == 5) {
            if (!detailMode) {
                return ViewFactory.moveToNextCell(view, (CellCoordinate) view.getTag(), tableView);
            }

            onViewUpdated(view);
            return true;
        }
        // Previous is consumed without moving; other actions are left to the default handling.
        return view != null && view instanceof EditText && actionId == 7;
    }

    /**
     * Runs on every layout of the table until pendingFocusCell is used. While the cell's container
     * is not laid out it returns and waits for the next layout. Once the container is found, the
     * field, or the stepper's edit text, gets focus and keyboard, and the pending cell is cleared.
     * An exception is logged and the pending cell kept.
     */
    @Override
    public void onGlobalLayout() {
        CellPosition cell = pendingFocusCell;
        if (cell != null && !detailMode) {
            try {
                ViewGroup container = findCellContainer(cell.row, cell.column);
                View focusedView = null;

                if (container != null) {
                    focusedView = container.getChildAt(0);
                }

                if (focusedView == null) {
                    return;
                }

                if (focusedView instanceof ValidatedEditText && !focusedView.isFocused()) {
                    focusedView.requestFocus();
                    KeyboardUtils.showKeyboard(focusedView);
                } else if (focusedView instanceof TableFieldView) {
                    AutoCompleteTextView stepperEditText = ((TableFieldView) focusedView).getStepperEditText();
                    if (stepperEditText != null && !stepperEditText.isFocused()) {
                        stepperEditText.requestFocus();
                        KeyboardUtils.showKeyboard(stepperEditText);
                    }
                }

                pendingFocusCell = null;
            } catch (Exception e) {
                StringUtils2.logError(e, StringUtils2.newBuilder("Exception in getViewTreeObserver: "), "TableScreenView");
            }
        }

    }

    /**
     * Table mode reconfigures the column headers; detail mode reloads every field of currentRow
     * from the model through swap.
     */
    @Override
    public void undo() {
        int i = 0;
        if (!detailMode) {
            TableListView target = tableView;
            ArrayList<Byte> answers = new ArrayList<>();

            // Header height comes from the largest vertical style among visible columns, those
            // with weight above 0.
            for (int col = 0; col < target.columnCount; ++col) {
                if (target.columnWeights[col] > 0) {
                    answers.add(Byte.valueOf(target.tableModel.getColumnStyle(col).vertical));
                }
            }

            int headerHeight = ViewStyles.resolveBorderColor(ViewStyles.maxByte(answers));

            for (int col = 0; col < target.columnCount; ++col) {
                // Columns of type 32 keep their header unchanged.
                boolean currentMode = target.tableModel.getColumnType(col) == 32;
                if (!currentMode) {
                    Orientation style = target.tableModel.getColumnStyle(col);
                    byte alignment = target.tableModel.getColumnAlignment(col);
                    String alignmentHint = target.tableModel.getColumnTitle(col);
                    boolean isBarcodeEnabled = target.tableModel.isColumnSortable(col);
                    boolean isQtyCol = target.tableModel.getKeyTable().textFlags[col];
                    boolean isSqlCol = target.tableModel.getKeyTable().primaryFlags[col];
                    target.columnHeaders[col].configure(target.tableModel.getCellStyle(), target.tableModel.getTableLayout(), style,
                            alignment, isBarcodeEnabled, isSqlCol, isQtyCol, alignmentHint, col, headerHeight, false);
                }
            }
        } else {
            for (; i < columnCount3; i++) {
                swap(currentRow, i);
            }
        }

    }

    /**
     * Unregisters the table's listeners at once. Then, in a posted task, it dismisses the options
     * dialog, detaches the adapter, posts a DeferredViewUpdater on the table and drops the table
     * reference.
     */
    @Override
    public void release() {
        if (tableView != null) {
            tableView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            tableView.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
        }

        post(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = detailDialog;
                if (dialog != null && dialog.isShowing()) {
                    detailDialog.dismiss();
                }

                TableListView listView = tableView;
                if (listView != null) {
                    listView.tableAdapter = null;
                    listView.post(new DeferredViewUpdater(listView));
                    tableView = null;
                }

            }
        });
    }

    /**
     * Sets the switch button directly, without the allowed and read-only checks of
     * setSwitchButtonEnabled.
     */
    @Override
    public void setDetailButtonEnabled(boolean enable) {
        if (this.headerBar3 != null) {
            this.headerBar3.setSwitchViewButtonEnabled(enable);
        }

    }

    /**
     * Switches to the form for row. It sets the table-view switch icon, tears the table down much
     * as release does, shows the scroll view, takes detailMode from the model, hides the options
     * button and builds the form.
     */
    @Override
    public void open(int row) {
        if (this.headerBar3 != null) {
            this.headerBar3.setSwitchViewIcons(dimensions.getTableViewIcon(false), dimensions.getTableViewIcon(true));
        }

        if (tableView != null) {
            this.contentContainer.removeView(tableView.getHeaderTableRow());
            this.contentContainer.removeView(tableView.getSearchTableRow());
            this.contentContainer.removeView(tableView);
            // Only the layout listener is removed here before the table is dropped.
            tableView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            TableListView listView = tableView;
            listView.tableAdapter = null;
            listView.post(new DeferredViewUpdater(listView));
            tableView = null;
        }

        this.contentContainer.addView(this.scrollView);
        this.detailMode = tableModel.isDetailMode();
        this.currentRow = row;
        this.setSwitchButtonEnabled(true);
        if (this.detailEnabled) {
            // The options action is hidden while in detail mode; clear shows it again.
            this.footerControl.setActionButtonVisible(false, null);
        }

        this.refreshContent();
    }

    /**
     * Re-validates every column of the copied row from the model, caching invalid values. It then
     * marks the table for an adapter refresh and rebuilds the form if the form is showing.
     */
    @Override
    public void copy(int row) {
        int i = 0;

        for (int cellsCount = this.columnCount3; i < cellsCount; ++i) {
            try {
                this.storeValue(row, i, this.tableModel.getCellValue(row, i));
            } catch (PositionException e) {
            }
        }

        this.needsRebuild = true;
        if (this.detailMode) {
            this.rebuildForm();
        }

    }

    /**
     * Focuses one cell. In table mode the row is selected through toggle, and a cell that is not
     * laid out yet becomes pendingFocusCell for onGlobalLayout. In detail mode the form field
     * tagged with that cell gets focus and keyboard.
     */
    @Override
    public void select(int row, int column) {
        if (!this.detailMode) {
            ViewGroup container = findCellContainer(row, column);
            View cell = null;
            if (container != null) {
                cell = container.getChildAt(0);
            }

            this.toggle(row);
            if (cell == null) {
                this.pendingFocusCell = new CellPosition(row, column);
            } else if (!cell.isFocused()) {
                cell.requestFocus();
                KeyboardUtils.showKeyboard(cell);
            }
        } else {
            MultiTextItem[] items = this.cells;
            int i = 0;

            for (int len = items.length; i < len; ++i) {
                MultiTextItem item;
                if ((item = items[i]) != null) {
                    CellCoordinate coord = (CellCoordinate) item.getTag();
                    View view = item.getValueView();
                    if (coord != null && coord.row == row && coord.column == column && !view.isFocused()) {
                        view.requestFocus();
                        KeyboardUtils.showKeyboard(view);
                    }
                }
            }
        }

    }

    @Override
    public void reset() {
        // This view keeps no counts of added or removed rows to reset.
    }

    @Override
    public void refresh() {
        // The model's switch opens the selected row's form or closes it; else (a search, a sort)
        // the rows are filtered and sorted again, and the filter fields keep their text and focus.
        if (tableModel.isDetailMode() != detailMode) {
            if (detailMode) {
                clear();
            } else {
                open(tableModel.getSelectedRow());
            }
            return;
        }
        if (detailMode) {
            // A change while the form shows (a field's answer) binds the form again.
            refreshContent();
            return;
        }
        save();
    }

    /**
     * Rebuilds the table with true as the second argument, unlike the false used by refreshContent
     * and validateOnSubmit.
     */
    public void reloadTableFully() {
        System.out.println("ReloadTableFully");
        tableView.rebuildTable(size.width, true);
    }

    /**
     * Moves focus from root to the next form field that is focusable and not of type 20. If root
     * is the last field, is not in cells, or no later field qualifies, focus is cleared and the
     * keyboard hidden. With root in column 2 of 5, column 3 of type 20 and column 4 focusable,
     * column 4 gets focus.
     */
    @Override
    public void onViewUpdated(View root) {
        int len = cells.length;
        int nextFocusableIndex = -1;

        // move focus to the next focusable field after the given one
        for (int i = 0; i < len; i++) {
            if (cells[i] == null || !root.equals(cells[i].getValueView())) {
                continue;
            }
            int next = i + 1;

            if (next < len) {
                for (; next < len; next++) {
                    try {
                        View valueView = cells[next] != null ? cells[next].getValueView() : null;

                        if (valueView == null || !valueView.isFocusable()
                                || tableModel.getFieldType(currentRow, next) == 20) {
                            continue;
                        }

                        valueView.requestFocus();
                        nextFocusableIndex = next;
                        break;
                    } catch (PositionException ex) {
                    }
                }
            } else {
                root.clearFocus();
            }
            break;
        }

        if (nextFocusableIndex == -1) {
            root.clearFocus();
            KeyboardUtils.hideKeyboard(root);
            return;
        }

        // The keyboard is hidden when the newly focused field's type is outside the listed set,
        // and stays up for the listed types.
        try {
            byte type = tableModel.getFieldType(currentRow, nextFocusableIndex);
            if (type != 0
                    && type != 1
                    && type != 2
                    && type != 3
                    && type != 4
                    && type != 5
                    && type != 7
                    && type != 17
                    && type != 21
                    && type != 35
                    && type != 23
                    && type != 24) {
                KeyboardUtils.hideKeyboard(root);
            }
        } catch (PositionException ex) {
        }
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onViewRemoved(View view) {
    }

}
