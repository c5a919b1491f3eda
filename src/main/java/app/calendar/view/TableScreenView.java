/*
 * Builds a table screen from a content model: a header row of column labels, a filter row of
 * per-column input views, one row of cell groups per model row, and a detail form that shows the
 * selected row's columns as labelled fields. The constructor creates the filter and header views
 * through rebuildHeaders and the cell groups through rebuildRows, which caches them in rowCells by
 * model row and column. buildRows then places those groups into rowsLayout in the order given by
 * the model's key table. Widget callbacks validate input, keep failing values in editedValues by
 * cell key and dispatch answers or events to the listener. The model answers through refresh,
 * open, clear, copy and remove, and editMode together with the model's detail mode decides whether
 * the table or the form is visible.
 */
package app.calendar.view;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;
import com.zenlaro.client.android.ui.table.TableColumnHeader;
import com.zenlaro.client.android.ui.table.widget.TableEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

import app.camera3.ClientProxy;
import app.synevel.screen.SynevelScreen;
import app.screen.base.BaseScreen;
import app.ui.widget.TextSizes;
import app.ui.widget.WidgetDimens;
import app.ui.titlebar.ComplexTitleBar;
import app.ui.form.group.CustomToast;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ErrorProvider;
import app.ui.form.group.Executable;
import app.ui.form.group.InputErrorCallback;
import app.ui.form.group.ItemClickListener;
import app.ui.form.group.ViewActionListener;
import app.ui.datetime.DateInputField;
import app.ui.dropdown.DropDownEditText2;
import app.ui.link.LinkTextView;
import app.ui.edittext.ValidatedEditText;
import app.ui.headerbar.SwitchViewBarView;
import app.ui.headerbar.SwitchViewListener;
import app.ui.group.MultiTextItem;
import app.ui.field.StepperField;
import app.table.dialogs.CellCoordinate;
import app.table.dialogs.CellFlags;
import app.table.dialogs.DataPosition;
import app.table.dialogs.SelectableRow;
import app.table.dialogs.TableActionListener;
import app.table.dialogs.TableEventListener;
import app.table.dialogs.TableOptionsDialog;
import app.table.dialogs.TableOptionsListener;
import app.table.dialogs.TableRowListener;
import app.table.field.TableCheckBoxField;
import app.table.field.TableCheckField;
import app.table.field.TableDateField;
import app.table.field.TableDropdownField;
import app.table.field.TableFieldView;
import app.table.field.TablePickerField;
import app.table.field.TableTextButton;
import app.table.field.search.DateEditText;
import app.table.field.search.SearchEditText;
import app.table.field.search.SearchEditText2;
import app.table.field.search.SearchFocusListener;
import app.table.field.search.SpinnerEditText;
import app.ui.titlebar.api.ActionListener;
import app.ui.titlebar.api.FooterTitleBarView;
import app.ui.titlebar.api.TitleBarView;
import app.ui.input.DisplayUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.screen.table.CellPosition;
import app.screen.table.PositionException;
import app.error.input.KeyListener;
import app.list.sort.KeyTable;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ClientAnswer;
import app.wire.survey.ScreenGroup;
import app.model.element.ContentModel;
import app.api.command.CommandHandler;
import app.controller.event.dispatch.listener.ScreenActionListener;
import app.controller.event.input.TableSortEventData;
import app.controller.event.input.RowEvent;
import app.controller.event.input.ToggleViewEventData;
import app.controller.event.input.TextEvent;
import app.controller.event.input.ChangeEventData;
import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.session.engine.StartupDelegate;
import app.util.ByteUtils;
import image.header.view.ViewFactory;
import image.header.StringUtils2;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * A single instance is passed as the listener to the header bars, filter views, cells, rows,
 * dialog and editor actions it creates, so the many interface callbacks below all act on the same
 * shared fields (rowCells, editedValues, selectedRowIdx, editMode).
 */
public class TableScreenView extends BaseScreen implements KeyListener,
		IconButton.IconButtonClickListener, View.OnLongClickListener, TableActionListener, View.OnClickListener,
		SwitchViewListener, ActionListener, TableEventListener, TableOptionsListener, CommandHandler,
		ItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, ViewActionListener,
		TextView.OnEditorActionListener, SearchFocusListener, TableRowListener, InputErrorCallback,
		ScreenActionListener {

	/**
	 * Set to "table-settings" in the constructor; it is the tag passed when the action button is
	 * added and when its visibility is switched, so the calls that show and hide the button must
	 * use the same value.
	 */
	public final String settingsTag;

	/* ! Metrics for this screen */
	public final Metrics theme2;

	/* ! Settings for this screen */
	public final Settings2 fonts;

	/* ! Model holding the table data for this view */
	public final ContentModel tableModel;

	/* ! Header views for the different table columns. */
	public TableColumnHeader[] headerViews;

	/* ! Filter views for the different columns. */
	public View[] valueViews;

	/* ! Detail views for the columns of the selected row. */
	public final MultiTextItem[] cellViews;

	/* ! Cell groups of each row. */
	public List<List<ViewGroup>> rowCells;

	/* ! Table contents layout. */
	public LinearLayout rowsLayout;

	/* ! Layout containing row details while detail mode is enabled. */
	public LinearLayout formLayout;

	/* ! Number of added rows. */
	public int addedRows;

	/* ! Number of removed rows. */
	public int removedRows;

	/* ! Total table width in pixels. */
	public int tableWidth;

	/* ! Total padding in pixels */
	public final int totalPadding;

	/* ! Layout weight of each column. */
	public int[] columnWidths;

	/* ! Currently selected row (data index). */
	public int selectedRowIdx;

	/**
	 * Model row taken from the model's pending focus in the constructor, where it is reset to -1
	 * before construction ends. move sets it and a runnable posted by move sets it back to -1 on
	 * the next message loop turn; -1 means no row is pending.
	 */
	public int pendingRow;

	/**
	 * Target row of prev/next navigation in the form; onClick computes it and the runnable it
	 * posts reads it on the next turn, so the field carries the value across that gap.
	 */
	public int pendingRowIdx;

	/* ! Column header row of the table. */
	public TableRow topRow;

	/* ! Filter row of the table. */
	public TableRow bottomRow;

	/* ! Header bar of this screen. */
	public SwitchViewBarView headerBar2;

	/* ! Title bar that is visible. */
	public TitleBarView footerBar;

	/* ! Footer bar for this screen. */
	public FooterTitleBarView footerWidget;

	/* ! Flag indicating if the detail form is shown. */
	public boolean editMode;

	/* ! Current screen size. */
	public Size2 sizeInfo;

	/* ! Map holding the changed cell values. */
	public Hashtable<String, String> editedValues;

	/* ! Current screen width in pixels. */
	public int screenWidth;

	/* ! Flag indicating if the table settings action is available. */
	public final boolean hasDetailView;

	/**
	 * Column count read from the model once; it sizes valueViews, headerViews and cellViews and
	 * bounds the inner lists of rowCells, so a model whose column count changed later would not
	 * match these arrays.
	 */
	public final int columnCount2;

	/* ! Empty view used to focus table rows. */
	public final View dummyFocusView;

	/* ! Index of the first row with invalid values. */
	public int invalidRowIdx;

	/* ! Layout to hold the row navigation buttons (detail mode only). */
	public LinearLayout navigationLayout;

	/**
	 * prevRowText, nextRowText and the two icon buttons below are looked up once, when
	 * showRowDetails first inflates the navigation layout, and are reused afterwards;
	 * updateNavButtons switches their visibility.
	 */
	public TextView prevRowText;

	public TextView nextRowText;

	public IconButton prevRowButton;

	public IconButton nextRowButton;

	/**
	 * Cell taken from the model's focus cell; onGlobalLayout focuses its edit view after the rows
	 * are laid out and then sets this to null, and it is acted on only outside edit mode.
	 */
	public CellPosition pendingFocus;

	/**
	 * Header with switch and action buttons, created only when hasSpecialLayout holds; in that
	 * layout the same object also serves as headerBar2 and footerBar.
	 */
	public ComplexTitleBar tableBar;

	/**
	 * True when the model's screen type is 37. Then cells get no value-change listeners, focus
	 * selects a row without moving focus, row selection dispatches an answer directly, long clicks
	 * are ignored, getEventData returns null and updateSwitchButton keeps the switch disabled.
	 */
	public final boolean readOnly;

	/* ! Flags describing the settings configured for this table. */
	public CellFlags headerState;

	/* ! Options dialog opened for editing. */
	public TableOptionsDialog tableDialog;

	/* ! Number of header rows in front of the table rows within the rows layout. */
	public int rowOffset;

	/**
	 * Copied from the model's isSwitchable; updateSwitchButton can enable the switch button only
	 * while this is true.
	 */
	public final boolean switchEnabled;

	/**
	 * Holds the question text and formLayout, and depending on layout also the title bar, the
	 * header rows and rowsLayout (the latter when contentView3 is null).
	 */
	public ViewGroup contentContainer;

	/**
	 * View with id SynevelScreenContent inside the inflated layout when that layout is nested in
	 * contentContainer; it stays null in the non-split special layout, where that view becomes
	 * contentContainer itself.
	 */
	public ViewGroup contentView3;

	/**
	 * When true, buildRows does not request focus for the selected row's dummy view; the
	 * constructor and onRefresh set it to false.
	 */
	public boolean suppressFocus;

	/**
	 * Five density-independent pixels rounded to whole pixels, handed to the model when column
	 * widths are computed.
	 */
	public final int cellPadding;

	/**
	 * Returns the answer texts of the cell's options in the model's order; the validation methods
	 * pass them to ViewFactory.isValidValue. Exceptions are swallowed, so the result is null when
	 * the model cannot supply the options array.
	 */
	public static String[] getOptionTexts(int row, int col, ContentModel tableModel) {
		String[] optionTexts = null;
		try {
			ClientAnswer[] options = tableModel.getAnswers(row, col);
			optionTexts = new String[options.length];
			for (int idx = 0; idx < options.length; ++idx) {
				optionTexts[idx] = options[idx].answerText;
			}
		} catch (Exception ex) {
			/* Nothing to do */
		}
		return optionTexts;
	}

	/**
	 * Routes icon clicks into onClick, so the prev/next icon buttons share the navigation handling
	 * of their text labels.
	 */
	@Override
	public void onIconButtonClick(IconButton iconButton) {
		onClick(iconButton);
	}

	/**
	 * The argument is not used; the result is that of validateOnSubmit, false while invalid
	 * entries remain.
	 */
	@Override
	public boolean handleBack(boolean showwErrorsForEmptyFields) {
		return validateOnSubmit();
	}

	/**
	 * Arrow-key navigation is delegated to ViewFactory with the current mode, the rows layout, the
	 * form items and the selected row, so table and form share one navigation routine.
	 */
	@Override
	public void onViewSelected(View focusedView) {
		ViewFactory.handleArrowKey(editMode, true, rowsLayout, focusedView, cellViews, tableModel,
				selectedRowIdx);
	}

	/**
	 * The constructor will create the user interface elements for this table
	 * screen.
	 */
	public TableScreenView(View container, ScreenGroup root, boolean isTablet,
			SynevelScreen topLevel, DismissListener iAppDispatcher,
			StartupDelegate appCallbacks, Size2 sizeInfo) {
		super(container, root, isTablet, topLevel, iAppDispatcher, appCallbacks);
		// Default count of children ahead of the data rows in rowsLayout; the layout branches
		// below overwrite it with 0 or 2.
		this.rowOffset = 2;
		this.pendingRow = -1;
		this.invalidRowIdx = -1;
		this.editMode = false;
		this.pendingFocus = null;
		// Keys come from ViewFactory.cellKey(row, column); entries hold values that failed
		// validation or were typed but not yet committed, and showRowDetails shows them in place
		// of model values.
		this.editedValues = new Hashtable<String, String>();
		this.rowCells = new ArrayList<List<ViewGroup>>();
		this.addedRows = 0;
		this.removedRows = 0;
		this.setContentDescription("TableScreenView");
		settingsTag = "table-settings";

		tableModel = (ContentModel) root;
		theme2 = tableModel.getMetrics();
		fonts = tableModel.getSettings();
		selectedRowIdx = tableModel.getSelectedRow();

		suppressFocus = false;
		readOnly = tableModel.getScreenType() == 37;
		this.sizeInfo = sizeInfo;
		// tableWidth is the screen width less totalPadding; each 6 dp half is truncated
		// separately, so at a density of 2.0 the padding is 12 + 12 = 24 px and a 720 px screen
		// gives a 696 px table.
		screenWidth = sizeInfo.width;
		DisplayUtils.dpToPx(1.0f);
		cellPadding = Math.round(DisplayUtils.dpToPx(5.0f));
		totalPadding = (int) DisplayUtils.dpToPx(6.0f) + (int) DisplayUtils.dpToPx(6.0f);
		dummyFocusView = ViewFactory.createFocusView();
		dummyFocusView.setFocusable(true);
		columnCount2 = tableModel.getColumnCount();
		// These arrays have one slot per column; rebuildHeaders fills valueViews and headerViews,
		// and showRowDetails fills cellViews.
		valueViews = new View[columnCount2];
		headerViews = new TableColumnHeader[columnCount2];
		cellViews = new MultiTextItem[columnCount2];

		CellPosition focus = tableModel.getPendingFocus();
		if (focus != null) {
			pendingRow = focus.row;
		}

		tableWidth = screenWidth - totalPadding;

		// The focus cell is held until the first global layout pass, because its edit view can
		// take focus only after rowsLayout is attached and laid out.
		pendingFocus = tableModel.getFocusCell();

		if (tableModel.getPendingFocus() != null) {
			pendingRow = tableModel.getPendingFocus().row;
		} else {
			pendingRow = -1;
		}
		switchEnabled = tableModel.isSwitchable();

		hasDetailView = tableModel.isDetailEnabled();

		// The same params, with vertical margins of dividerInset, are shared by the header row and
		// the filter row.
		TableRow.LayoutParams headerParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		headerParams.setMargins(0, WidgetDimens.dividerInset, 0, WidgetDimens.dividerInset);

		topRow = new TableRow(getContext());
		topRow.setLayoutParams(headerParams);
		topRow.setPadding(0, WidgetDimens.dividerInset, 0, WidgetDimens.dividerInset);
		topRow.setBackgroundColor(theme2.getMode());

		bottomRow = new TableRow(getContext());
		bottomRow.setLayoutParams(headerParams);

		// One weight per column, computed by the model from the usable width and the cell padding
		// with this view passed for text measuring (measureText). A weight of 0 hides a column:
		// rebuildHeaders, buildRows and copy add no view for it.
		columnWidths = tableModel.computeColumnWidths(tableWidth, cellPadding, this);
		/* Initialize the header state. */
		byte flags = tableModel.getAllowFlags();
		// The flags come from whether any allow flag bit is set and whether rows are visible;
		// later, the expanded field decides the filter row's visibility and selectable the header
		// row's.
		headerState = new CellFlags(flags != 0, tableModel.isRowsVisible());
		// Must run after columnWidths is set, since it reads the weights, and before rows are
		// added, since the rows reuse those widths.
		rebuildHeaders(false);

		for (int r = 0; r < rowCells.size(); ++r) {
			for (int c = 0; c < columnCount2; ++c) {
				try {
					String value = tableModel.getCellValue(r, c);
					validateCell(r, c, value);
				} catch (PositionException ex) {
					// Nothing to do
				}
			}
		}

		// With the special layout the screen's own title bar carries the switch and, only when a
		// detail view is enabled, the settings action with its icons and tag.
		if (hasSpecialLayout) {
			Bitmap switchIcon = dimensions.getSwitchViewIcon(false);
			Bitmap switchIconActive = dimensions.getSwitchViewIcon(true);
			Bitmap filterIcon = dimensions.getActionIcon(false);
			Bitmap filterIconActive = dimensions.getActionIcon(true);

			if (hasDetailView) {
				tableBar = addHeaderWithActions(switchIcon, switchIconActive, filterIcon, filterIconActive, settingsTag,
						this, this);
			} else {
				tableBar = addHeaderWithActions(switchIcon, switchIconActive, null, null, null,
						this, this);
			}

			headerBar2 = tableBar;
			headerBar2.setSwitchViewButtonEnabled(false);

			footerBar = tableBar;

			tableModel.isSplitLayout();
			// Split layout: a new container holds the inflated layout, rows go into its content
			// view, and rowOffset is 0 because the header rows are added to contentContainer.
			// Otherwise the inflated layout is added directly, its content view becomes
			// contentContainer, and rowOffset is 2 because clearRows puts bottomRow and topRow
			// ahead of the data rows in rowsLayout.
			if (tableModel.isSplitLayout()) {
				contentContainer = ViewFactory.createContentContainer();
				addView(contentContainer);

				View innerLayout = ViewFactory.inflateScreenLayout(tableModel);
				contentView3 = (ViewGroup) innerLayout.findViewById(R.id.SynevelScreenContent);
				contentContainer.addView(innerLayout);
				rowOffset = 0;
			} else {
				View innerLayout = ViewFactory.inflateScreenLayout(tableModel);
				addView(innerLayout);
				contentContainer = (ViewGroup) innerLayout.findViewById(R.id.SynevelScreenContent);
				rowOffset = 2;
			}
		} else {
			// Without the special layout a separate header bar carries the switch button and a
			// footer bar carries the action button; the rows layout ends up in contentView3, so no
			// header rows precede the data rows and rowOffset is 0.
			HeaderBar headerBar = this.createHeaderBar(tableModel);
			headerBar2 = headerBar;
			Bitmap switchIcon = dimensions.getSwitchViewIcon(false);
			Bitmap switchIconActive = dimensions.getSwitchViewIcon(true);
			headerBar.switchViewButton.setCombinedBackground(switchIcon, switchIconActive);
			headerBar2.setSwitchViewButtonEnabled(false);
			headerBar2.setSwitchViewButtonListener(this);
			FooterBar footer = createFooterBar();
			footerWidget = footer;
			footerBar = footer;
			footer.setActionButtonIcons(dimensions.getActionIcon(false),
					dimensions.getActionIcon(true));
			footerBar.setActionButtonListener(this);
			contentContainer = ViewFactory.createContentContainer();
			addView(contentContainer);

			View innerLayout = ViewFactory.inflateScreenLayout(tableModel);
			contentView3 = (ViewGroup) innerLayout.findViewById(R.id.SynevelScreenContent);
			contentContainer.addView(innerLayout);
			rowOffset = 0;
		}

		tableModel.prepareLayout();
		// The question text is inserted at index 0, and in the special layout the title bar is
		// then inserted ahead of it; the index-based header insertion below depends on this order.
		questionText = createQuestionText();
		contentContainer.addView(questionText, 0);

		if (hasSpecialLayout) {
			contentContainer.addView(tableBar, 0);
		}

		// The action button is shown only when the model enables a detail view.
		footerBar.setActionButtonVisible(hasDetailView, settingsTag);

		// Read now but applied only after construction: a ScreenStringsRunnable posted at the end
		// hands them over on a later message loop turn.
		final String[] initialStrings = tableModel.getInitialValues();

		/* Layout that may hold the table or only part of it if split is enabled */
		rowsLayout = new LinearLayout(getContext());
		rowsLayout.setOrientation(LinearLayout.VERTICAL);
		StringUtils2.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				rowsLayout);
		rowsLayout.setVisibility(View.VISIBLE);

		// Registers onGlobalLayout, which places the pending focus once rows are laid out; release
		// removes the registration.
		rowsLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);

		if (contentView3 != null) {
			contentView3.addView(rowsLayout);
		} else {
			contentContainer.addView(rowsLayout);
		}

		// The detail form starts hidden; open shows it and hides the table, clear does the
		// reverse.
		formLayout = new LinearLayout(getContext());
		formLayout.setOrientation(LinearLayout.VERTICAL);
		StringUtils2.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				formLayout);
		formLayout.setVisibility(View.GONE);
		contentContainer.addView(formLayout);

		final View focusView = new View(getContext());
		focusView.setFocusable(true);
		View.OnFocusChangeListener fListener = new FocusKeyboardListener(this);
		focusView.setOnFocusChangeListener(fListener);

		/* Build rows. */
		rebuildRows(false);

		/* Collapse widget when configured. */
		if (hasSpecialLayout) {
			tableBar.setVisibility(tableModel.isWidgetVisible() ? View.VISIBLE
					: View.GONE);
		}

		/* Delete first the rows if exists. */
		clearRows();

		// The header rows are detached from any previous parent before being added again, since
		// Android's addView throws IllegalStateException for a child that already has a parent;
		// clearRows may just have put them into rowsLayout.
		if (topRow != null) {
			ViewParent parent = topRow.getParent();
			if (parent != null) {
				if (parent instanceof ViewGroup) {
					ViewGroup vgparent = (ViewGroup) parent;
					vgparent.removeView(topRow);
				}
			}
		}
		if (bottomRow != null) {
			ViewParent parent = bottomRow.getParent();
			if (parent != null) {
				if (parent instanceof ViewGroup) {
					ViewGroup vgparent = (ViewGroup) parent;
					vgparent.removeView(bottomRow);
				}
			}
		}

		/* Add table header row. */
		if (!hasSpecialLayout || tableModel.isSplitLayout()) {
			// Worked indices for the split special layout: the container holds title bar, question
			// text, content, form; topRow goes to index 2, then bottomRow to index 2, pushing
			// topRow to 3. Without the special layout the same happens at index 1. In both cases
			// the filter row sits above the header row, the order also used inside rowsLayout.
			contentContainer.addView(topRow, (hasSpecialLayout ? 2 : 1));
			contentContainer.addView(bottomRow, (!hasSpecialLayout ? 1 : 2));
		} else {
			rowsLayout.addView(bottomRow);
			rowsLayout.addView(topRow);
		}

		/* Add table contents. */
		buildRows();

		// Editor actions can be set only once the rows exist, because the routine walks the row
		// views to find the last focusable field.
		setEditorActions();

		// The switch button starts enabled only when the model already has a selected row.
		updateSwitchButton(tableModel.getSelectedRow() != -1);

		if (pendingRow >= 0) {
			pendingRow = -1;
		}

		// Posted so the initial strings are applied after the view hierarchy built here is
		// complete.
		if (initialStrings != null) {
			post(new ScreenStringsRunnable(this, initialStrings));
		}
	}

	@Override
	public boolean validateOnSubmit() {
		if (tableModel.isDetailMode()) {
			// Committing first runs the focused field's value through onItemClicked, so the value
			// typed last is included in the checks below.
			commitFocusedEdit();
			boolean isValid = true;
			for (int c = 0; c < columnCount2; ++c) {
				MultiTextItem item = cellViews[c];
				if (item != null) {
					View valView = item.getValueView();
					if (valView instanceof ErrorProvider) {
						boolean hasError = ((ErrorProvider) valView).hasError();
						// A field that has an error and can execute gets the focus: its execute() is
						// posted to the next turn and validation stops with false.
						if (hasError && (valView instanceof Executable)) {
							final Executable executable = (Executable) valView;
							post(new Runnable() {
								@Override
								public void run() {
									executable.execute();
								}
							});
							isValid = false;
							break;
						}
					}
				}
			}
			// If we have an error, we don't continue, the view will appear with the error message.
			if (!isValid) {
				// The OK button of the footer returned by createFooterBar is set back to unpressed
				// on the next turn, after the current press has been processed.
				final FooterBar theFooterBar = createFooterBar();
				post(new Runnable() {
					@Override
					public void run() {
						theFooterBar.setOkButtonPressed(false);
					}
				});
				return false;
			}
		}

		// Cleared before the scan so the result of a previous submit does not carry over.
		invalidRowIdx = -1;
		String invalidKey = null;
		if (editedValues.size() != 0) {
			Enumeration<String> keys = editedValues.keys();
			while (keys.hasMoreElements()) {
				try {
					String cellKey = keys.nextElement();
					// Row and column are parsed back out of the key written by
					// ViewFactory.cellKey; a key the model rejects raises PositionException and is
					// skipped.
					int rowIdx = ViewFactory.parseRowIndex(cellKey, true);
					int colIdx = ViewFactory.parseColumnIndex(cellKey);
					String value = editedValues.get(cellKey);
					byte fieldType = tableModel.getFieldType(rowIdx, colIdx);
					boolean isRequired = tableModel.isEditable(rowIdx, colIdx);
					String[] optionTexts = getOptionTexts(rowIdx, colIdx, tableModel);
					// Type 21 values are checked against the model's range; text that does not
					// parse counts as the minimum. With min 1 and max 10, "12" is invalid, "5"
					// passes and "abc" becomes 1 and passes.
					if (fieldType == 21) {
						int min = tableModel.getMinValue(rowIdx, colIdx);
						int max = tableModel.getMaxValue(rowIdx, colIdx);
						int cellValue;
						try {
							cellValue = Integer.parseInt(value);
						} catch (NumberFormatException ex) {
							cellValue = min;
						}
						if (cellValue >= min && cellValue <= max) {
							continue;
						}
					} else if (ViewFactory.isValidValue(value, fieldType, isRequired, optionTexts) || rowIdx == -1) {
						continue;
					}
					/* Keep the invalid row that is displayed first. */
					if (invalidRowIdx == -1) {
						invalidRowIdx = rowIdx;
					} else {
						KeyTable keyTable = tableModel.getKeyTable();
						// Positions in the key table decide which row is shown first. For invalid
						// rows 7 and 3 at key positions 1 and 4, row 7 is kept. A later cell of
						// the same row does not replace the first one found, so invalidKey names a
						// cell of the kept row.
						if (keyTable.indexOf(invalidRowIdx) <= keyTable.indexOf(rowIdx)) {
							continue;
						}
						invalidRowIdx = rowIdx;
					}
					invalidKey = cellKey;
				} catch (PositionException ex) {
					// Nothing to do
				}
			}
			if (invalidRowIdx != -1) {
				if (tableModel.isDetailMode()) {
					if (invalidRowIdx == tableModel.getSelectedRow()) {
						// The column is read as the number after the first underscore of the key,
						// so this relies on the key format produced by ViewFactory.cellKey.
						int cellIdx = Integer.parseInt(invalidKey.substring(invalidKey.indexOf("_") + 1));
						if (cellViews[cellIdx] != null) {
							View valView = cellViews[cellIdx].getValueView();
							if (valView instanceof ErrorProvider) {
								boolean hasError = ((ErrorProvider) valView).hasError();
								// A field that reports an error and can execute is run on the next
								// message loop turn so it can show its own message, and the
								// entries count as invalid.
								if (hasError && (valView instanceof Executable)) {
									final Executable executable = (Executable) valView;
									post(new Runnable() {
										@Override
										public void run() {
											executable.execute();
										}
									});
								}
							}
						}
						// When the invalid row is the one already open in the form, false is
						// returned without changing the selection and without the toast.
						return false;
					}
					// Outside the current row in detail mode, the form is closed through a refresh
					// event and clear, so the invalid row can then be selected in table
					// mode.
					final ToggleViewEventData sre = new ToggleViewEventData(tableModel.getSourceId(), true);
					listener.dispatchScreenEvent(sre);
					clear();
				}
				// The invalid row is selected in the model; the switch button and the toast follow
				// on the next turn, once the selection has been applied.
				tableModel.selectRow(invalidRowIdx);

				post(new Runnable() {
					@Override
					public void run() {
						updateSwitchButton(true);
						CustomToast.showToast(getContext(), theme.getText("table-invalid-fields"),
								tableModel.getToastFont(), Toast.LENGTH_LONG);
					}
				});
				return false;
			}
		}
		return true;
	}

	@Override
	public void swap(int row, int col) {

		try {
			String value = tableModel.getCellValue(row, col);
			validateCell(row, col, value);
		} catch (PositionException ex) {
			// Nothing to do
		}

		if (editMode) {
			if (row == tableModel.getSelectedRow()) {
				MultiTextItem valueItem = null;
				for (int idx = 0, count = cellViews.length; idx < count; ++idx) {
					MultiTextItem item = cellViews[idx];
					Object tag = item.getTag();
					// Form items are matched by their CellCoordinate tag rather than by index,
					// since the tag records which row and column an item shows.
					if (tag != null && tag instanceof CellCoordinate) {
						CellCoordinate cell = (CellCoordinate) tag;
						if (cell.row == row && cell.column == col) {
							valueItem = item;
							break;
						}
					}
				}
				ViewFactory.refreshValueView(valueItem, tableModel, row, col, appCallbacks,
						parentListener);
			}
		}
		List<ViewGroup> rowCellsList = rowCells.get(row);
		ViewFactory.refreshCellView(rowCellsList.get(col), tableModel, row, col,
				appCallbacks, parentListener);

	}

	@Override
	public void applyLayout(Size2 sizeInfo) {
		this.sizeInfo = sizeInfo;
		if (!tableModel.isDetailMode()) {
			KeyboardUtils.hideCurrentKeyboard();
			this.screenWidth = sizeInfo.width;
			this.tableWidth = screenWidth - totalPadding;
			columnWidths = tableModel.computeColumnWidths(tableWidth, cellPadding, this);
			/* Rebuild header. */
			rebuildHeaders(true);

			/* Rebuild rows. */
			clearRows();
			rebuildRows(true);
			buildRows();

			// After the rebuild the selected row regains focus so its highlight and keyboard state
			// follow the new layout.
			if (selectedRowIdx != -1) {
				TableRow row = findRow(selectedRowIdx);
				if (row != null) {
					row.requestFocus();
				}
			}
		} else {
			KeyboardUtils.hideCurrentKeyboard();
		}
		refreshDetails();
	}

	@Override
	public void onSwitchViewClick() {
		if (editMode) {
			commitFocusedEdit();
			int count = cellViews.length;
			for (int idx = 0; idx < count; ++idx) {
				MultiTextItem item = cellViews[idx];
				if (item != null) {
					View valView = item.getValueView();
					if (valView != null) {
						Object tag = valView.getTag();
						if (tag != null && tag instanceof CellCoordinate) {
							CellCoordinate coordinate = (CellCoordinate) tag;
							if (valView instanceof ValidatedEditText) {
								ValidatedEditText validEdit = (ValidatedEditText) valView;
								String valueStr = validEdit.getText().toString();
								validateCell(coordinate.row, coordinate.column, valueStr);
							} else if (valView instanceof StepperField) {
								StepperField stepper = (StepperField) valView;
								if (stepper.hasError()) {
									onFieldLongPress(valView, stepper.getValue());
								} else {
									onFieldInfo(valView, stepper.getValue());
								}
							}
						}
					}
				}
			}
		}
		KeyboardUtils.hideCurrentKeyboard();
		post(new Runnable() {
			@Override
			public void run() {
				ToggleViewEventData sRefresh = new ToggleViewEventData(tableModel.getSourceId());
				listener.dispatchScreenEvent(sRefresh);

			}
		});
	}

	@Override
	public void onItemClicked(View view, Object item) {
		if (view == null) {
			return;
		}
		Object viewTag = view.getTag();
		if (viewTag != null && viewTag instanceof CellCoordinate) {
			/* Skip views that have been removed from the hierarchy. */
			if (view.getTag(R.id.tag_view_removed) != null) {
				return;
			}
			/* Value view in table cell selected. */
			CellCoordinate coordinates = (CellCoordinate) viewTag;
			int row = coordinates.row;
			int column = coordinates.column;
			try {
				short fieldId = tableModel.getFieldId(row, column);
				String fieldName = tableModel.getFieldName(row, column);
				byte fieldFlags = tableModel.getFieldFlags(row, column);
				String value = ViewFactory.readCellValue(tableModel, view, row, column);
				// In edit mode the value is first stored, then a new table cell is built for the
				// same row and column and swapped into the visible row, so the table shows the
				// form's value when the form closes.
				if (editMode && rowsLayout != null) {
					editedValues.put(ViewFactory.cellKey(row, column), value);
					ViewGroup cellGroup = createCell(row, column, columnWidths);
					List<ViewGroup> rowCellsList = rowCells.get(row);
					rowCellsList.set(column, cellGroup);
					int dataIdx = tableModel.getKeyTable().indexOf(row);
					// The child index is the row's key-table position plus rowOffset, since
					// buildRows adds one child per key-table entry. Row 5 at key position 2 with
					// rowOffset 2 is child 4.
					SelectableRow tableRow = (SelectableRow) rowsLayout.getChildAt(dataIdx + rowOffset);
					// The scan starts at child 1 because child 0 of a data row is the dummy
					// selection view.
					for (int c = 1; c < tableRow.getChildCount(); ++c) {
						ViewGroup curCellGroup = (ViewGroup) tableRow.getChildAt(c);
						View curView = curCellGroup.getChildAt(0);
						Object tag = curView.getTag();
						if (tag != null && tag instanceof CellCoordinate) {
							CellCoordinate curCoordinate = (CellCoordinate) tag;
							int curRow = curCoordinate.row;
							int curColumn = curCoordinate.column;
							if (curRow == row && curColumn == column) {
								tableRow.removeViewAt(c);
								tableRow.addView(cellGroup, c);
							}
						}
					}
				}
				// An invalid value stays in editedValues and nothing is dispatched; a valid one is
				// dispatched and its pending entry removed.
				if (!validateCell(row, column, value)) {
					return;
				}
				final AnswerResponse response = new AnswerResponse(fieldId, fieldName, value);
				listener.dispatchEvent(createMenuItem(fieldFlags, response));
				editedValues.remove(ViewFactory.cellKey(row, column));
			} catch (PositionException ex) {
				// Nothing to do
			} catch (ArrayIndexOutOfBoundsException ex) {
				// Nothing to do
			}
		} else {
			// One filter value per column, null where a column gives none. Dropdowns with icons
			// map positions 0, 1 and 2 to fixed codes; other dropdowns send the answer id of the
			// selected column option, or null when nothing is selected (position -1).
			String options[] = new String[columnCount2];
			for (int i = 0; i < columnCount2; i++) {
				if (valueViews[i] != null) {

					if (valueViews[i] instanceof DropDownEditText2) {
						SpinnerEditText spinnread = (SpinnerEditText) valueViews[i];
						int pos = spinnread.getSelectedAnswerItemIndex();
						if (spinnread.hasIcons) {
							switch (pos) {
							case 0:
								options[i] = "CODE_CHKBOX_NOFILTER";
								break;
							case 1:
								options[i] = "CODE_CHKBOX_UNSELECTED";
								break;
							case 2:
								options[i] = "X";
								break;
							default:
								break;
							}
						} else {
							if (pos >= 0) {
								options[i] = tableModel.getColumnOptions(i)[pos].answerId;
							} else {
								options[i] = null;
							}
						}

					} else if (valueViews[i] instanceof SearchEditText2) {
						SearchEditText2 searchText = (SearchEditText2) valueViews[i];
						options[i] = searchText.getSearchValue();

					} else if (valueViews[i] instanceof DateEditText) {
						DateInputField dateReader = (DateInputField) valueViews[i];
						options[i] = dateReader.getDateAsString();
					}

				}
			}

			for (int j = 0; j < options.length; j++) {
				if (options[j] != null) {
				}
			}

			onOptionsSelected(options);
		}
	}

	/**
	 * Detaches the cached cell groups from their rows and empties rowsLayout, so buildRows can add
	 * the same groups to new row views. In the non-split special layout the filter and header rows
	 * are put back as the first two children, which rowOffset 2 accounts for.
	 */
	public final void clearRows() {
		if (rowsLayout == null) {
			return;
		}
		int tableRowsCount = rowsLayout.getChildCount();
		for (int i = 0; i < tableRowsCount; i++) {
			View rowView = rowsLayout.getChildAt(i);
			if (rowView instanceof SelectableRow) {
				((SelectableRow) rowsLayout.getChildAt(i)).removeAllViewsInLayout();
			}
		}
		rowsLayout.removeAllViewsInLayout();
		if (hasSpecialLayout && !tableModel.isSplitLayout()) {
			rowsLayout.addView(bottomRow);
			rowsLayout.addView(topRow);
		}
	}

	@Override
	public void close(int column) {

		/* Clear all selections (e.g. when detail view was left). */
		if (!tableModel.isDetailMode()) {
			updateSwitchButton(false);
			selectedRowIdx = -1;
			int rowCount = rowsLayout.getChildCount();
			for (int idx = 0; idx < rowCount; ++idx) {
				View rowView = rowsLayout.getChildAt(idx);
				if (rowView instanceof SelectableRow) {
					Integer tag = (Integer) rowView.getTag(R.id.tag_table_row_idx);
					if (tag != null) {
						((SelectableRow) rowView).applySelection(false);
					}
				}
			}
		}

	}

	/**
	 * Rows and cells are walked from last to first, so the first focusable edit field met, the
	 * last one in the table, gets Done and all earlier ones get Next. The row loop stops at
	 * rowOffset to skip the header rows, and the cell loop stops at 1 to skip the dummy view.
	 */
	public final void setEditorActions() {
		/*
		 * rowsLayout childrens from the last row to the first one
		 */
		boolean selected = false;

		for (int idx = rowsLayout.getChildCount() - 1; idx >= rowOffset; --idx) {
			View rowView = rowsLayout.getChildAt(idx);
			if (rowView instanceof SelectableRow) {
				SelectableRow row = (SelectableRow) rowsLayout.getChildAt(idx);
				/*
				 * Each row's cell childrens from the last one to the first one
				 * starting on 1.
				 */
				for (int chIdx = row.getChildCount() - 1; chIdx >= 1; --chIdx) {
					/*
					 * The first children of the cells group is the element.
					 */
					View editView = ((ViewGroup) row.getChildAt(chIdx)).getChildAt(0);

					if (editView instanceof TableEditText) {

						TableEditText editText = (TableEditText) editView;
						if (editText.isFocusable() & !selected) {
							ViewStyles.setImeAction(editText, EditorInfo.IME_ACTION_DONE);
							selected = true;
						} else {
							ViewStyles.setImeAction(editText, EditorInfo.IME_ACTION_NEXT);
						}
						editText.setOnEditorActionListener(this);
					} else if (editView instanceof TableFieldView) {
						StepperField tableView = (StepperField) editView;
						if (tableView.getStepperEditText() != null) {
							AutoCompleteTextView editText = tableView.getStepperEditText();
							if (editText.isFocusable() & !selected) {
								ViewStyles.setImeAction(editText, EditorInfo.IME_ACTION_DONE);
								selected = true;
							} else {
								ViewStyles.setImeAction(editText, EditorInfo.IME_ACTION_NEXT);
							}
							editText.setOnEditorActionListener(this);
						}
					}
				}
			}
		}
	}

	@Override
	public void onRowToggled(int columnIndex, boolean desc) {
		System.out.println("onSortEvt: colIdx=" + columnIndex);
		KeyboardUtils.hideCurrentKeyboard();
		TableSortEventData sortEvent = new TableSortEventData(tableModel.getSourceId(), columnIndex);
		listener.dispatchEvent(sortEvent);
	}

	/**
	 * Builds a cell group holding the value view from ViewFactory plus a row select button, both
	 * tagged with the position. Known field types get this as field-select listener and, unless
	 * read-only, as value-change listener; other views get a plain click listener. The group's
	 * width is 0 with the column's weight, so weights 2, 1, 1 give half, a quarter and a quarter
	 * of the row.
	 */
	public final ViewGroup createCell(int row, int column, int[] columnWidths2) {
		View cellView = ViewFactory.createCellView(getContext(),
				isTablet, tableModel, row, column, appCallbacks, parentListener,
				editedValues, this, callback,
				TextSizes.mediumTextHeight);
		ViewFactory.setCellPosition(cellView, row, column);
		cellView.setOnLongClickListener(this);
		if (cellView instanceof TableEditText) {

			if (!readOnly) {
				((TableEditText) cellView).setValueChangeListener(this);
			}

			((TableEditText) cellView).setTableFieldSelectListener(this);

		} else if (cellView instanceof TableCheckBoxField) {

			if (!readOnly) {
				((TableCheckBoxField) cellView).setValueChangeListener(this);
			}
			((TableCheckBoxField) cellView).setTableFieldSelectListener(this);
		} else if (cellView instanceof TablePickerField) {

			if (!readOnly) {
				((TablePickerField) cellView).setValueChangeListener(this);
			}
			((TablePickerField) cellView).setTableFieldSelectListener(this);
		} else if (cellView instanceof TableCheckField) {
			if (!readOnly) {
				((TableCheckField) cellView).setValueChangeListener(this);
			}
			((TableCheckField) cellView).setTableFieldSelectListener(this);
		} else if (cellView instanceof TableDateField) {

			if (!readOnly) {
				((TableDateField) cellView).setValueChangeListener(this);
			}
			((TableDateField) cellView).setTableFieldSelectListener(this);
		} else if (cellView instanceof TableDropdownField) {
			if (!readOnly) {
				((TableDropdownField) cellView).setValueChangeListener(this);
			}
			((TableDropdownField) cellView).setTableFieldSelectListener(this);

		} else if (cellView instanceof TableFieldView) {

			if (!readOnly) {
				((TableFieldView) cellView).setValueChangeListener(this);
			}
			((TableFieldView) cellView).setOnLongClickListener(this);
			((TableFieldView) cellView).setTableFieldSelectListener(this);
		} else if (cellView instanceof TableTextButton) {
			((TableTextButton) cellView).setTableFieldSelectListener(this);
			((TableTextButton) cellView).setOnLongClickListener(this);
			if (!readOnly) {
				((TableTextButton) cellView).setValueChangeListener(this);
			}
		} else {
			cellView.setOnClickListener(this);
		}

		boolean required = false;
		TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, columnWidths2[column]);
		cellParams.setMargins(WidgetDimens.dividerInset, WidgetDimens.dividerInset,
				WidgetDimens.dividerInset, WidgetDimens.dividerInset);
		// If the model cannot describe the cell, alignment stays 1 and the field type becomes 0;
		// editable also stays false, so the read-only tag is then true.
		byte textAlignment = 1;
		byte fieldType;
		try {
			textAlignment = tableModel.getCellAlignment(row, column);
			fieldType = tableModel.getFieldType(row, column);
			try {
				required = tableModel.isEditable(row, column);
			} catch (PositionException ex) {
				// Nothing to do
			}
		} catch (PositionException ex) {
			fieldType = 0;
		}
		cellView.setTag(R.id.tag_constraint, Byte.valueOf(fieldType));
		cellView.setTag(R.id.tag_editfield_readonly, Boolean.valueOf(!required));
		LinearLayout cellGroup = new LinearLayout(getContext());

		ViewFactory.setCellPosition(cellGroup, row, column);

		// Alignment 0 centres vertically, 1 aligns to the top and 2 to the bottom; other values
		// keep the layout defaults.
		switch (textAlignment) {
		case 0:
			cellParams.gravity = Gravity.CENTER_VERTICAL;
			cellGroup.setGravity(Gravity.CENTER_VERTICAL);
			break;
		case 1:
			cellParams.gravity = Gravity.TOP;
			cellGroup.setGravity(Gravity.TOP);
			break;
		case 2:
			cellParams.gravity = Gravity.BOTTOM;
			cellGroup.setGravity(Gravity.BOTTOM);
			break;
		default:
			break;
		}

		cellGroup.setOrientation(LinearLayout.VERTICAL);
		cellGroup.setLayoutParams(cellParams);

		cellGroup.setTag(R.id.tag_table_row_idx, new Integer(row));
		cellGroup.addView(cellView);

		TableTextButton rowSelectButton = ViewFactory.createTableButton(getContext(), tableModel,
				row, column, fieldType, null, null, null);
		rowSelectButton.setTableFieldSelectListener(this);
		ViewFactory.setCellPosition(rowSelectButton, row, column);

		cellGroup.addView(rowSelectButton);

		// The row select button reports value changes only for field types that ByteUtils counts
		// as editable.
		if (ByteUtils.isEditableType(fieldType)) {
			rowSelectButton.setValueChangeListener(this);
		}

		ViewFactory.linkCellFields(cellView, rowSelectButton);
		return cellGroup;
	}

	@Override
	public void onResumeScreen() {
	}

	@Override
	public void onRefresh() {
		suppressFocus = false;
		tableModel.getRowCount();
		tableModel.getKeyTable().getSize();
		// Rows are rebuilt only when rows were added or removed since reset last ran.
		if (removedRows > 0 || addedRows > 0) {
			clearRows();
			buildRows();
		}
		if (!editMode) {
			/* Initialize editor action listeners on views. */
			setEditorActions();
			if (topRow != null) {
				topRow.setVisibility(!tableModel.isRowsVisible()
						|| !headerState.selectable ? View.GONE : View.VISIBLE);
			}
		}

		if (editMode) {
			updateNavButtons();
		}
	}

	/**
	 * Rebuilds the form for one model row: the navigation header first, then one MultiTextItem per
	 * column with header label, row label, unit label and value view, then the Done/Next
	 * assignment. Values pending in editedValues replace the model's text, so input that failed
	 * validation survives the rebuild.
	 */
	public final void showRowDetails(int row) {
		if (formLayout != null) {
			formLayout.removeAllViewsInLayout();
		}
		LinearLayout formHeaderLayout;
		// The navigation header is inflated once; later calls detach the existing one from its old
		// parent before it is added to the emptied form.
		if (navigationLayout == null) {

			LayoutInflater inflater = ClientProxy.getInstance().getLayoutInflater();
			formHeaderLayout = (LinearLayout) inflater.inflate(R.layout.table_form_navigation_linear_layout, null);

			/* Build navigation layout. */
			Orientation style = tableModel.getNavigationStyle();
			prevRowText = (TextView) formHeaderLayout.findViewById(R.id.TablePrevRowText);
			ViewStyles.styleTextView(prevRowText, style);
			prevRowText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			prevRowText.setText(theme.getText("command-previous-row"));
			prevRowText.setLines(2);
			prevRowText.setEllipsize(TextUtils.TruncateAt.END);

			prevRowText.setOnClickListener(this);

			nextRowText = (TextView) formHeaderLayout.findViewById(R.id.TableNextRowText);
			ViewStyles.styleText(nextRowText, style, (byte) 0, style.color);
			nextRowText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			nextRowText.setText(theme.getText("command-next-row"));
			nextRowText.setLines(2);
			nextRowText.setEllipsize(TextUtils.TruncateAt.END);
			nextRowText.setOnClickListener(this);

			prevRowButton = (IconButton) formHeaderLayout.findViewById(R.id.TablePrevRowImageButton);
			prevRowButton.setContentDescription("TS_PREVIOUS");

			prevRowButton.setCombinedBackground(dimensions.getPrevIcon(false),
					dimensions.getPrevIcon(true));
			prevRowButton.setOnIconButtonClickListener(this);

			nextRowButton = (IconButton) formHeaderLayout.findViewById(R.id.TableNextRowImageButton);

			nextRowButton.setContentDescription("TS_NEXT");
			nextRowButton.setCombinedBackground(dimensions.getNextIcon(false),
					dimensions.getNextIcon(true));

			nextRowButton.setOnIconButtonClickListener(this);

		} else {
			if (navigationLayout.getParent() != null) {
				ViewGroup layoutParent = (ViewGroup) navigationLayout.getParent();
				layoutParent.removeView(navigationLayout);
			}
			formHeaderLayout = navigationLayout;
		}

		navigationLayout = formHeaderLayout;
		formLayout.addView(formHeaderLayout);
		updateNavButtons();

		/* Build cells. */
		for (int column = 0; column < columnCount2; ++column) {
			LinkTextView cellLabel = new LinkTextView(getContext());
			ViewFactory.configureHeaderStyle(cellLabel, tableModel, column);
			LinkTextView cellLabelText = new LinkTextView(getContext());
			ViewFactory.configureRowStyle(cellLabelText, tableModel, column);
			LinkTextView cellUnitLabel = new LinkTextView(getContext());
			ViewFactory.configureCellStyle(cellUnitLabel, tableModel, row, column);

			View cellView = ViewFactory.createValueView(getContext(), isTablet,
					tableModel, row, column, appCallbacks, parentListener, this,
					callback, this, this);

			// The column index stored here lets later code map a value view back to its column
			// without reading the position tag.
			cellView.setTag(R.id.tag_view_index, Integer.valueOf(column));
			String key = ViewFactory.cellKey(row, column);
			if (cellView instanceof TextView && editedValues.containsKey(key)) {
				TextView cellTextView = (TextView) cellView;
				cellTextView.setText(editedValues.get(key));
			} else if (cellView instanceof StepperField && editedValues.containsKey(key)) {
				StepperField stepperField = ((StepperField) cellView);
				AutoCompleteTextView editText = stepperField.getStepperEditText();
				if (editText != null) {
					editText.setText(editedValues.get(key));
				}
			}
			// Each model attribute is read in its own try block with a default of 0, so a missing
			// value for one attribute does not stop the others from being read.
			byte cellMode = 0;
			try {
				cellMode = tableModel.getCellMode(row, column);
			} catch (PositionException ex) {
				ex.printStackTrace();
			}
			byte fieldType = 0;
			try {
				fieldType = tableModel.getFieldType(row, column);
			} catch (PositionException ex) {
				ex.printStackTrace();
			}

			try {
				tableModel.resetCell(row, column);
			} catch (PositionException ex) {
				ex.printStackTrace();
			}
			try {
				tableModel.clearCellState(row, column);
			} catch (PositionException ex) {
				ex.printStackTrace();
			}

			boolean dropdown = false;
			try {
				dropdown = tableModel.isCellDirty(row, column);
			} catch (PositionException ex) {
				ex.printStackTrace();
			}

			int maxChars = 0;
			try {
				maxChars = tableModel.getCellLimit(row, column);
			} catch (PositionException ex) {
				ex.printStackTrace();
			}
			byte cellKind = 0;
			try {
				cellKind = tableModel.getCellKind(row, column);
			} catch (PositionException ex) {
				ex.printStackTrace();
			}
			byte ratingCount = 0;
			try {
				ratingCount = tableModel.getCellSize(row, column);
			} catch (PositionException ex) {
				ex.printStackTrace();
			}
			byte cellFlags = 0;
			try {
				cellFlags = tableModel.getCellFlags(row, column);
			} catch (PositionException ex) {
				ex.printStackTrace();
			}

			MultiTextItem cellGroup = new MultiTextItem(getContext(), tableModel.getScreenType(), cellMode,
					fieldType, dropdown, maxChars, cellKind, cellLabel, cellLabelText, cellView, cellUnitLabel,
					false, ratingCount, cellFlags, tableModel.getMetrics(), false);

			ViewFactory.setCellPosition(cellGroup, row, column);

			formLayout.addView(cellGroup);
			Insets cellInsets;
			try {
				cellInsets = tableModel.getCellInsets(row, column);
			} catch (PositionException ex) {
				// Missing insets default to zero on all sides and missing margins to 1, 2, 1, 2,
				// so a cell that the model cannot describe still gets a complete item.
				cellInsets = new Insets((byte) 0, (byte) 0, (byte) 0, (byte) 0);
			}
			ViewStyles.applyMarginsToViews(cellInsets, cellGroup);

			Insets cellMargins;
			try {
				cellMargins = tableModel.getCellMargins(row, column);
			} catch (PositionException ex) {
				cellMargins = new Insets((byte) 1, (byte) 2, (byte) 1, (byte) 2);
			}
			ViewStyles.applyPaddingToViews(cellMargins, cellGroup);

			cellViews[column] = cellGroup;
		}

		/* The last focusable edit field gets the done action, all others the next action. */
		if (cellViews != null) {
			boolean focused = false;
			for (int column = cellViews.length - 1; column >= 0; --column) {
				MultiTextItem item = cellViews[column];
				if (item != null) {
					try {
						View itemView = item.getValueView();
						if (itemView != null) {
							byte fieldType = tableModel.getFieldType(row, column);
							boolean required = tableModel.isEditable(row, column);
							// A field takes editor actions when its type is 0 to 5, 7 or 21 and it
							// is editable; a stepper contributes its inner edit text. Walking
							// columns from last to first gives Done to the last such field and
							// Next to earlier ones.
							boolean isFocusable = (fieldType >= 0 && fieldType <= 5
									|| fieldType == 21 || fieldType == 7) && required;
							if (isFocusable && required) {
								View editText = itemView;
								if (itemView instanceof StepperField) {
									StepperField stepperField = (StepperField) itemView;
									editText = stepperField.getStepperEditText();
								}
								if (editText != null && editText instanceof EditText && editText.isFocusable()) {
									if (!focused) {
										((EditText) editText).setOnEditorActionListener(this);
										ViewStyles.setImeAction((EditText) editText, EditorInfo.IME_ACTION_DONE);
										focused = true;
									} else {
										ViewStyles.setImeAction((EditText) editText, EditorInfo.IME_ACTION_NEXT);
									}
								}
							}
						}
					} catch (PositionException exp) {
						/* Nothing to do. */
					}
				}
			}
		}
	}

	public final View createValueView(int col, Orientation format, byte textAlignment, byte fieldType,
			ClientAnswer[] options) throws PositionException {
		// The returned view becomes the column's filter; search, spinner and date filters report
		// value changes and focus to this view. A PositionException from the model propagates to
		// rebuildHeaders, which logs it.
		if (tableModel.hasColumnValue(col)) {
			View valueView = ViewFactory.createTableField(getContext(), tableModel.getColumnLabel(col),
					tableModel.getDefaultFormat(), tableModel.getColumnLayout(col),
					tableModel.getKeyTable().helper.labels[col], format, textAlignment, fieldType,
					options, appCallbacks, parentListener, tableModel.getColumnPadding(col),
					tableModel.getColumnMargin(col), theme2, fonts, tableModel);

			if (valueView instanceof SearchEditText2) {
				((SearchEditText2) valueView).setValueChangeListener(this);
				((SearchEditText2) valueView).setSearchFieldFocusListener(this);
			} else if (valueView instanceof SearchEditText) {
				((SearchEditText) valueView).setValueChangeListener(this);
				((SearchEditText) valueView).setSearchFieldFocusListener(this);
			} else if (valueView instanceof SpinnerEditText) {
				((SpinnerEditText) valueView).setValueChangeListener(this);
				((SpinnerEditText) valueView).setSearchFieldFocusListener(this);
			} else if (valueView instanceof DateEditText) {
				((DateEditText) valueView).setValueChangeListener(this);
				((DateEditText) valueView).setSearchFieldFocusListener(this);
			}

			return valueView;
		}
		// Columns that take no filter get an empty layout, so valueViews has an entry for every
		// column except those of type 32.
		return new LinearLayout(getContext());
	}

	public final void selectRow(int row, boolean isFocus) {
		// A different row, or an explicit focus, selects through onRowSelected; touching the
		// already selected row without focus goes to onColumnChanged, which dispatches an empty
		// answer or removes the row.
		if (tableModel.getSelectedRow() != row || isFocus) {
			onRowSelected(row);
		} else {
			onColumnChanged(row);
		}
	}

	/**
	 * Rebuild all table rows (including cell formatting).
	 * 
	 * @param keepExpanded
	 *            Flag indicating if the existing cells are kept and only
	 *            laid out again (used for resize).
	 */
	public final void rebuildRows(boolean keepExpanded) {
		// With keepExpanded false a new list of cell groups is appended per model row, so rowCells
		// must be empty beforehand. With true the cached groups get fresh weight params and
		// gravity only, which applyLayout uses after the width changes.
		tableModel.getRowCount();
		tableModel.getKeyTable().getSize();
		for (int rowIdx = 0; rowIdx < tableModel.getRowCount(); ++rowIdx) {
			if (!keepExpanded) {
				ArrayList<ViewGroup> list = new ArrayList<ViewGroup>();
				rowCells.add(list);
				for (int cellIdx = 0; cellIdx < columnCount2; ++cellIdx) {
					list.add(createCell(rowIdx, cellIdx, columnWidths));
				}
			} else {
				List<ViewGroup> list = rowCells.get(rowIdx);
				/* Re-calculate cell sizes. */
				for (int cellIdx = 0; cellIdx < columnCount2; ++cellIdx) {
					TableRow.LayoutParams infoCellParams = new TableRow.LayoutParams(0,
							ViewGroup.LayoutParams.WRAP_CONTENT, columnWidths[cellIdx]);
					infoCellParams.setMargins(WidgetDimens.dividerInset, WidgetDimens.dividerInset,
							WidgetDimens.dividerInset, WidgetDimens.dividerInset);
					ViewGroup cellGroup = list.get(cellIdx);
					if (cellGroup != null) {
						byte textAlignment = 1;
						try {
							textAlignment = tableModel.getCellAlignment(rowIdx, cellIdx);
							tableModel.getFieldType(rowIdx, cellIdx);
							tableModel.isEditable(rowIdx, cellIdx);
						} catch (PositionException ex) {
							// Nothing to do
						}

						// Same alignment mapping as createCell: 0 centres vertically, 1 aligns to
						// the top, 2 to the bottom.
						switch (textAlignment) {
						case 0:
							infoCellParams.gravity = Gravity.CENTER_VERTICAL;
							((LinearLayout) cellGroup).setGravity(Gravity.CENTER_VERTICAL);
							break;
						case 1:
							infoCellParams.gravity = Gravity.TOP;
							((LinearLayout) cellGroup).setGravity(Gravity.TOP);
							break;
						case 2:
							infoCellParams.gravity = Gravity.BOTTOM;
							((LinearLayout) cellGroup).setGravity(Gravity.BOTTOM);
							break;
						default:
							break;
						}

						cellGroup.setLayoutParams(infoCellParams);
					}
				}
			}
		}
	}

	/**
	 * With flag false new filter and header views are created; with true the existing ones only
	 * get new weight params. Columns of weight 0 keep their views but are not added to the rows,
	 * and the shared separator colour comes from the largest vertical style among visible columns.
	 */
	public final void rebuildHeaders(boolean flag) {
		bottomRow.removeAllViewsInLayout();
		topRow.removeAllViewsInLayout();

		ArrayList<Byte> styles = new ArrayList<Byte>();

		for (int idx = 0; idx < columnCount2; ++idx) {
			if (columnWidths[idx] > 0) {
				styles.add(Byte.valueOf(tableModel.getColumnStyle(idx).vertical));
			}
		}
		int headerSeperatorColor = ViewStyles.resolveBorderColor(ViewStyles.maxByte(styles));

		for (int idx = 0; idx < columnCount2; ++idx) {
			/* Button columns get no header. */
			if (tableModel.getColumnType(idx) == 32) {
				continue;
			}
			try {
				if (!flag) {
					byte textAlignment = tableModel.getColumnGravity(idx);
					ClientAnswer[] options = tableModel.getColumnOptions(idx);
					tableModel.prepareColumn(idx);
					byte fieldType = tableModel.getColumnType(idx);
					View valueView = createValueView(idx, tableModel.getDefaultFormat(),
							textAlignment, fieldType, options);
					valueView.setTag(Integer.valueOf(idx));
					// A column the model marks as focused takes focus and opens the keyboard as
					// soon as its filter view is made.
					if (tableModel.isColumnFocused(idx) && !valueView.isFocused()) {
						valueView.requestFocus();
						KeyboardUtils.toggleKeyboard();
					}
					valueViews[idx] = valueView;
				}
				TableRow.LayoutParams headerParams = new TableRow.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, columnWidths[idx]);
				headerParams.setMargins(WidgetDimens.dividerInset, WidgetDimens.dividerInset,
						WidgetDimens.dividerInset, 0);
				valueViews[idx].setLayoutParams(headerParams);
				if (valueViews[idx] != null) {
					if (columnWidths[idx] > 0) {
						bottomRow.addView(valueViews[idx]);
					}
				}
				if (!flag) {
					Orientation orientation = tableModel.getColumnStyle(idx);
					byte textAlignment = tableModel.getColumnLayout(idx);
					String label = tableModel.getColumnLabel(idx);
					boolean sortType = tableModel.isColumnSortable(idx);
					boolean columnFlag = tableModel.getKeyTable().primaryFlags[idx];
					boolean sortedFlag = tableModel.getKeyTable().textFlags[idx];
					TableColumnHeader header = (TableColumnHeader) LayoutInflater.from(getContext()).inflate(
							R.layout.table_column_header, null);
					header.configure(tableModel.getMetrics(), tableModel.getSettings(),
							orientation, textAlignment, sortType, columnFlag, sortedFlag, label,
							idx, headerSeperatorColor, false);
					header.listeners.add(this);
					headerViews[idx] = header;
				}
				TableRow.LayoutParams labelParams = new TableRow.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, columnWidths[idx]);
				labelParams.setMargins(WidgetDimens.dividerInset, WidgetDimens.dividerInset,
						WidgetDimens.dividerInset, WidgetDimens.dividerInset);
				headerViews[idx].setLayoutParams(labelParams);
				if (headerViews[idx] != null) {
					if (columnWidths[idx] > 0) {
						topRow.addView(headerViews[idx]);
					}
				}
			} catch (PositionException ex) {
				// A column the model cannot describe is logged with its location and left out, and
				// the remaining columns are still built.
				Log.e("TableScreenView", "Error initializing Table header. Table cell (" + ex.getLocation()
						+ ") is not initialized.");
			}
		}
		// Visibility is set last from headerState, so the rows may have views yet stay hidden.
		bottomRow.setVisibility(headerState.expanded ? View.VISIBLE : View.GONE);
		topRow.setVisibility(!headerState.selectable ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onFocusStateChanged(View iView, boolean isFocus) {
		if (iView == null || editMode) {
			return;
		}

		Integer tag;
		SelectableRow selectView = null;
		int curRow = tableModel.getSelectedRow();
		if (curRow != -1) {
			SelectableRow selectedRow = null;
			if (rowsLayout != null) {
				for (int idx = 0, count = rowsLayout.getChildCount(); idx < count; ++idx) {
					View rowView = rowsLayout.getChildAt(idx);
					if (rowView instanceof SelectableRow) {
						tag = (Integer) rowView.getTag(R.id.tag_table_row_idx);
						if (tag != null && tag.intValue() == curRow) {
							selectedRow = (SelectableRow) rowView;
							break;
						}
					}
				}
			}
			if (selectedRow != null) {
				selectedRow.applySelection(false);
			}
		}
		tag = (Integer) iView.getTag(R.id.tag_table_row_idx);
		View curView = (View) iView.getParent();
		// Walks up the parents until a SelectableRow is found or the next ancestor has no parent;
		// a view outside any row ends the handling.
		while (curView != null) {
			if (curView instanceof SelectableRow) {
				selectView = (SelectableRow) curView;
				break;
			}
			curView = (View) curView.getParent();
			if (curView.getParent() == null) {
				break;
			}
		}
		if (selectView == null) {
			return;
		}
		// Read-only rows are selected without moving focus, and only when the model gives them a
		// row id other than -1.
		if (readOnly) {
			int rowId = tableModel.getRowId(tag.intValue());
			if (rowId != -1) {
				selectView.applySelection(true);
				selectRow(tag, false);
			}
			return;
		}
		EditText stepperText = getStepperText(iView);
		/* Select first EditText in selected row. */
		if ((!(iView instanceof EditText) || !iView.isFocused()) && stepperText == null) {
			View rowSelect = selectView.getChildAt(0);
			rowSelect.requestFocus();
		}
		selectView.applySelection(true);
		selectRow(tag, true);
	}

	/**
	 * Returns false and stores the value under the cell key when invalid, removes the key when
	 * valid. For type 21 with min 0 and max 5, "7" is stored and false returned, while "3" removes
	 * the key; text that fails to parse raises an exception that is caught, giving true with the
	 * map unchanged.
	 */
	public final boolean validateCell(int row, int col, String value) {
		try {
			byte type = tableModel.getFieldType(row, col);
			boolean isMandatory = tableModel.isEditable(row, col);
			String[] options = getOptionTexts(row, col, tableModel);
			if (type == 21) {
				int min = tableModel.getMinValue(row, col);
				int max = tableModel.getMaxValue(row, col);
				int val = Integer.parseInt(value);
				if (val < min || val > max) {
					editedValues.put(ViewFactory.cellKey(row, col), value);
					return false;
				}
				editedValues.remove(ViewFactory.cellKey(row, col));
			} else if (!ViewFactory.isValidValue(value, type, isMandatory, options)) {
				editedValues.put(ViewFactory.cellKey(row, col), value);
				return false;
			} else {
				if (editedValues.size() > 0) {
					editedValues.remove(ViewFactory.cellKey(row, col));
				}
			}
		} catch (Exception ex) {
			// Nothing to do.
		}
		return true;
	}

	@Override
	public void reset() {
		addedRows = 0;
		removedRows = 0;
	}

	/**
	 * Build the table rows based on the current table model contents.
	 */
	public final void buildRows() {
		bottomRow.setVisibility(headerState.expanded ? View.VISIBLE : View.GONE);
		topRow.setVisibility(headerState.selectable ? View.VISIBLE : View.GONE);
		KeyTable keyTable = tableModel.getKeyTable();

		for (int rowIndex = 0; rowIndex < keyTable.getSize(); rowIndex++) {
			boolean allReadOnly = true;
			if (keyTable.levels[rowIndex] == 1) {
				TableRow groupRow = new TableRow(getContext());
				groupRow.addView(ViewFactory.createGroupHeader(getContext(), keyTable, rowIndex));
				groupRow.setTag(R.id.tag_table_row_group_header, Boolean.TRUE);
				rowsLayout.addView(groupRow);
			} else {

				int row = keyTable.flags[rowIndex];
				boolean curSelectedRow = row == tableModel.getSelectedRow();

				TableRow tableRow = ViewFactory.createRow(getContext(), keyTable, rowIndex, curSelectedRow,
						tableModel.isAlternating());
				tableRow.setOnClickListener(this);
				tableRow.setOnLongClickListener(this);
				tableRow.setTag(R.id.tag_table_row_idx, Integer.valueOf(row));

				/* Add dummy view to indicate row selection. */
				List<ViewGroup> list = rowCells.get(row);
				final View dummyView = new View(getContext());
				TableRow.LayoutParams e1 = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f);
				dummyView.setLayoutParams(e1);
				dummyView.setTag(R.id.tag_field_dummy, Boolean.TRUE);
				dummyView.setTag(R.id.tag_table_row_idx, Integer.valueOf(row));

				// On screens that are not view-only the dummy view can take focus; focusing it
				// selects its row and hides the keyboard when the row has no editable optional
				// cell. The tag read by the listener is set at the end of the row loop.
				if (!ViewFactory.isViewOnly(tableModel.getScreenType())) {
					dummyView.setFocusable(true);
					dummyView.setFocusableInTouchMode(true);
					if (curSelectedRow && !suppressFocus) {
						dummyView.requestFocus();
					}
					dummyView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							v.isInTouchMode();
							v.isInEditMode();
							if (hasFocus) {
								onRowFocused((Integer) v.getTag(R.id.tag_table_row_idx));
								if ((Boolean) v.getTag(R.id.tag_table_row_no_focusable_items)) {
									KeyboardUtils.hideKeyboard(v);
								}
							}
						}
					});
				} else {
					dummyView.setFocusable(false);
					dummyView.setFocusableInTouchMode(false);
				}
				tableRow.addView(dummyView);

				for (int index = 0; index < list.size(); ++index) {
					if (columnWidths[index] > 0) {
						tableRow.addView(list.get(index));
						// allReadOnly stays true unless some visible cell is both editable and
						// optional; it becomes the row's no-focusable-items tag.
						if (allReadOnly) {
							try {
								boolean isEditableCell = tableModel.isEditable(row, index);
								boolean isVisble = tableModel.isCellOptional(row, index);
								if (isEditableCell && isVisble) {
									allReadOnly = false;
								}
							} catch (PositionException ex) {
								// Nothing to do
							}
						}
					}
				}
				dummyView.setTag(R.id.tag_table_row_no_focusable_items, Boolean.valueOf(allReadOnly));

				rowsLayout.addView(tableRow);
			}
		}
	}

	/**
	 * Finds the focused text field or stepper in the form and passes it to onItemClicked, which
	 * validates and dispatches its value as if focus had left it; only the first focused field
	 * found is handled.
	 */
	public final void commitFocusedEdit() {
		/*
		 * Commit the value of the focused edit field by faking a focus drop on it.
		 */
		for (int colIndex = 0; colIndex < columnCount2; ++colIndex) {
			MultiTextItem item = cellViews[colIndex];
			if (item == null) {
				continue;
			}
			View subView = item.getValueView();
			if (subView instanceof TextItemEditText && subView.isFocused()) {
				Object tag = ((TextItemEditText) subView).getTag();
				if (tag != null && tag instanceof CellCoordinate) {
					/* Fake focus drop on EditText field. */
					onItemClicked(subView, null);
					return;
				}
			} else if (subView instanceof StepperField) {
				StepperField stepper = (StepperField) subView;
				AutoCompleteTextView view = stepper.getStepperEditText();
				if (view != null && view.isFocused()) {
					Object tag = subView.getTag();
					if (tag != null && tag instanceof CellCoordinate) {
						/* Fake focus drop on EditText field. */
						onItemClicked(subView, null);
						return;
					}
				}
			}
		}
	}

	public final void refreshDetails() {
		// Detail mode rebuilds the form for the model's selected row; table mode only redraws the
		// rows.
		if (tableModel.isDetailMode()) {
			showRowDetails(tableModel.getSelectedRow());
		} else {
			rowsLayout.invalidate();
		}
	}

	@Override
	public int measureText(String text, Orientation font) {
		return ViewFactory.measureText(text, font, getContext());
	}

	/**
	 * previousInGroup and nextInGroup return the same row when there is no neighbour, so equality
	 * means "none". The layout hides when neither side exists, and INVISIBLE keeps each side's
	 * space so the other one stays in place. showRowDetails must have created the navigation views
	 * first.
	 */
	public final void updateNavButtons() {
		int selRow = tableModel.getSelectedRow();
		int prevRow = tableModel.getKeyTable().previousInGroup(selRow);
		boolean hasPrev = prevRow != selRow;
		int nextRow = tableModel.getKeyTable().nextInGroup(selRow);
		boolean hasNext = nextRow != selRow;
		navigationLayout.setVisibility(hasPrev || hasNext ? View.VISIBLE : View.GONE);
		prevRowButton.setPressed(false);
		prevRowButton.setVisibility(hasPrev ? View.VISIBLE : View.INVISIBLE);
		prevRowText.setVisibility(hasPrev ? View.VISIBLE : View.INVISIBLE);
		nextRowButton.setPressed(false);
		nextRowButton.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);
		nextRowText.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onCellClicked(int row, int column) {
		try {
			short fieldId = tableModel.getFieldId(row, column);
			String fieldName = tableModel.getFieldName(row, column);
			final ChangeEventData aEvent = new ChangeEventData(tableModel.getSourceId(), fieldId, fieldName);
			listener.dispatchEvent(aEvent);
		} catch (Exception ex) {
			// Nothing to do
		}
	}

	/**
	 * Returns the inner edit text of a table field view when it exists and is focusable, otherwise
	 * null; used to treat steppers like edit fields.
	 */
	public final EditText getStepperText(View iView) {
		EditText stepperText = null;
		boolean isStepper = iView instanceof TableFieldView && ((TableFieldView) iView).getStepperEditText() != null
				&& ((TableFieldView) iView).getStepperEditText().focusable;
		if (isStepper) {
			stepperText = ((TableFieldView) iView).getStepperEditText();
		}
		return stepperText;
	}

	/**
	 * Scans from rowOffset to skip the header rows and matches the row-index tag; returns null
	 * when the row is not shown or rowsLayout is gone.
	 */
	public final SelectableRow findRow(int rowIndex) {
		if (rowsLayout == null) {
			return null;
		}
		for (int dataIdx = rowOffset; dataIdx < rowsLayout.getChildCount(); ++dataIdx) {
			View rowView = rowsLayout.getChildAt(dataIdx);
			Integer tag = (Integer) rowView.getTag(R.id.tag_table_row_idx);
			if (rowView instanceof SelectableRow && tag != null && tag.intValue() == rowIndex) {
				return (SelectableRow) rowView;
			}
		}
		return null;
	}

	@Override
	public void clear() {

		post(new Runnable() {
			@Override
			public void run() {
				editMode = false;
			}
		});
		// The switch button gets its normal icons back. open swaps them for the back
		// icons.
		headerBar2.setSwitchViewIcons(dimensions.getSwitchViewIcon(false),
				dimensions.getSwitchViewIcon(true));
		updateSwitchButton(tableModel.getSelectedRow() > -1);

		if (hasDetailView) {
			footerBar.setActionButtonVisible(true, settingsTag);
		}

		if (formLayout != null) {
			int groupCount = formLayout.getChildCount();
			for (int idx = 0; idx < groupCount; ++idx) {
				View child = formLayout.getChildAt(idx);
				if (child instanceof MultiTextItem) {
					// The child views of every form item are emptied before the form itself, so
					// the value views are detached from their containers.
					for (int i2 = 0; i2 < ((LinearLayout) child).getChildCount(); i2++) {
						((ViewGroup) ((LinearLayout) child).getChildAt(i2)).removeAllViewsInLayout();
					}
				}
			}
			formLayout.removeAllViewsInLayout();
		}

		formLayout.setVisibility(View.GONE);
		topRow.setVisibility(headerState.selectable ? View.VISIBLE : View.GONE);
		bottomRow.setVisibility(headerState.expanded ? View.VISIBLE : View.GONE);
		rowsLayout.setVisibility(View.VISIBLE);
		setEditorActions();
		refreshDetails();

	}

	/**
	 * The switch is enabled only when the model allows switching, the caller passes true and the
	 * screen is not read-only; for example, a selected row on a read-only screen still leaves it
	 * disabled.
	 */
	public void updateSwitchButton(boolean enabled) {
		headerBar2.setSwitchViewButtonEnabled(switchEnabled && enabled && !readOnly);
	}

	@Override
	public void onInputError(int column) {
		if (!editMode) {
			return;
		}
		final int rowIndex = selectedRowIdx;
		final MultiTextItem item = cellViews[column];
		String label;
		Orientation style;
		try {
			label = tableModel.getCellText(rowIndex, column);
			style = tableModel.getCellStyle(rowIndex, column);
			ViewStyles.styleText(item.valueInfoTextView, style, (byte) 0, style.color);
			item.valueInfoTextView.setText(label);
			/* Update text info positioning. */
			item.updateTextLayout(false, null, null);
			item.invalidate();
		} catch (PositionException ex) {
			// Nothing to do
		}
	}

	public final void setSelectedRow(int row, boolean focusCell) {
		// Removes the old highlight, highlights the new row and, unless the caller wants a cell
		// focused or a cell of the row already has focus, focuses the row on its next turn. Cells
		// are checked from last to child 1. The index is stored even when rowsLayout is gone, and
		// the form is refreshed in detail mode.
		if (rowsLayout != null) {
			if (selectedRowIdx != -1) {
				SelectableRow selectedRow = findRow(selectedRowIdx);
				if (selectedRow != null) {
					selectedRow.applySelection(false);
				}
			}
			final SelectableRow selView = findRow(row);
			if (selView != null) {
				selView.applySelection(true);
				boolean focusSet = false;
				for (int chIdx = selView.getChildCount() - 1; chIdx >= 1 && !focusSet; --chIdx) {
					View child = selView.getChildAt(chIdx);
					ViewGroup cellGroup = (ViewGroup) child;
					View chView = cellGroup.getChildAt(0);
					focusSet = chView.hasFocus();
				}
				if (!focusCell && !focusSet) {
					/*
					 * Synchronize this call with the other views. This avoids
					 * having the row focused instead of a value field.
					 */
					selView.post(new Runnable() {
						@Override
						public void run() {
							selView.requestFocus();
						}
					});
				}
			}
			updateSwitchButton(true);
		}
		selectedRowIdx = row;
		if (tableModel.isDetailMode()) {
			refreshDetails();
		}
	}

	@Override
	public void onColumnChanged(int row) {
		selectedRowIdx = -1;
		if (tableModel.isRowEditable(row)) {
			AnswerResponse response = new AnswerResponse(tableModel.getRowId(row),
					tableModel.getRowKey(row), "");
			listener.dispatchEvent(createMenuItem(tableModel.getRowType(row), response));
		} else {
			updateSwitchButton(false);
			tableModel.removeRow(row);
		}
	}

	/**
	 * After rows are inserted into or removed from rowCells, list positions shift, so every cell
	 * group, its row view and its child views are retagged with their current position. Removing
	 * row 2 of 5 turns old rows 3 and 4 into 2 and 3.
	 */
	public final void updateRowTags() {
		int rowCount = rowCells.size();
		int columnCount = tableModel.getColumnCount();
		for (int rowIdx = 0; rowIdx < rowCount; ++rowIdx) {
			List<ViewGroup> rowViews = rowCells.get(rowIdx);
			for (int colIdx = 0; colIdx < columnCount; ++colIdx) {
				ViewGroup cellGroup = rowViews.get(colIdx);
				ViewFactory.setCellPosition(cellGroup, rowIdx, colIdx);
				cellGroup.setTag(R.id.tag_table_row_idx, rowIdx);
				ViewParent groupParent = cellGroup.getParent();
				if (groupParent != null && groupParent instanceof ViewGroup) {
					((ViewGroup) groupParent).setTag(R.id.tag_table_row_idx, rowIdx);
				}
				for (int vIdx = 0, vCount = cellGroup.getChildCount(); vIdx < vCount; ++vIdx) {
					View cellView = cellGroup.getChildAt(vIdx);
					ViewFactory.setCellPosition(cellView, rowIdx, colIdx);
					cellView.setTag(R.id.tag_table_row_idx, rowIdx);
				}
			}
		}
	}

	@Override
	public void onFieldInfo(View view, String value) {
		Object tag = view.getTag();
		if (tag != null && tag instanceof CellCoordinate) {
			CellCoordinate cell = (CellCoordinate) tag;
			editedValues.put(ViewFactory.cellKey(cell.row, cell.column), value);
		}
	}

	@Override
	public void onFieldLongPress(View view, String value) {
		Object tag = view.getTag();
		if (tag != null && tag instanceof CellCoordinate) {
			String debugLine = "onValidEntry view=" + view;
			CellCoordinate cell = (CellCoordinate) tag;
			editedValues.put(ViewFactory.cellKey(cell.row, cell.column), value);
		}
	}

	@Override
	public void onRowFocused(int rowIdx) {
		int curRow = tableModel.getSelectedRow();
		if (curRow != -1) {
			SelectableRow oldRow = findRow(curRow);
			if (oldRow != null) {
				oldRow.applySelection(false);
			}
		}
		SelectableRow selView = findRow(rowIdx);
		if (selView == null) {
			return;
		}
		selView.applySelection(true);
		selectRow(rowIdx, true);
	}

	@Override
	public void onInputErrorText(int column, String errorText) {
		if (!editMode) {
			return;
		}
		final int rowIndex = selectedRowIdx;
		MultiTextItem item = cellViews[column];
		try {
			tableModel.getCellStyle(rowIndex, column);
			item.setValueInfoText(errorText, false);
		} catch (PositionException ex) {
			// Nothing to do
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (action == KeyEvent.ACTION_DOWN) {
				View currentFocus = ClientProxy.getInstance().activity.getCurrentFocus();
				if (currentFocus instanceof EditText) {
					((EditText) currentFocus).getText().toString();
					ViewFactory.handleArrowKey(editMode, true, rowsLayout, currentFocus, cellViews, tableModel,
							selectedRowIdx);
				}
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onRowDeleted(int rowIndex) {
		RowEvent sortEvent = new RowEvent(tableModel.getSourceId(), rowIndex);
		listener.dispatchEvent(sortEvent);
	}

	@Override
	public void onCellEdited(int row, int column, String value) {
		try {
			byte fieldType = tableModel.getFieldType(row, column);
			if (!validateCell(row, column, value)) {
				return;
			}
			short fieldId = tableModel.getFieldId(row, column);
			String fieldName = tableModel.getFieldName(row, column);
			byte fieldFlags = tableModel.getFieldFlags(row, column);
			String valueStr;
			if (fieldType == 6) {
				valueStr = tableModel.getNormalizedValue(row, column, value);
			} else {
				valueStr = value;
			}
			editedValues.remove(ViewFactory.cellKey(row, column));
			AnswerResponse response = new AnswerResponse(fieldId, fieldName, valueStr);
			listener.dispatchEvent(createMenuItem(fieldFlags, response));
		} catch (PositionException ex) {
			/* Nothing to do. */
		}
	}

	@Override
	public void onOptionsSelected(String[] strings) {
		final TextEvent tEvt = new TextEvent(tableModel.getSourceId(), strings);
		new DeliverEventThread(this, tEvt).start();
	}

	@Override
	public Object getEventData() {
		if (readOnly) {
			return null;
		}
		View focusedEdit = null;
		if (tableModel.isDetailMode()) {
			for (int colIndex = 0, count = columnCount2; colIndex < count; ++colIndex) {
				MultiTextItem item = cellViews[colIndex];
				if (item == null) {
					continue;
				}
				View subView = item.getValueView();
				if (subView == null) {
					continue;
				}
				if (subView instanceof TextItemEditText && subView.isFocused()) {
					focusedEdit = (TextItemEditText) subView;
				}
			}
		} else {
			int rows = rowCells.size();
			int columns = tableModel.getColumnCount();
			search:
			for (int row = 0; row < rows; ++row) {
				List<ViewGroup> rowViews = rowCells.get(row);
				for (int column = 0; column < columns; ++column) {
					ViewGroup cellGroup = rowViews.get(column);
					if (cellGroup.getChildCount() > 0) {
						View cellView = cellGroup.getChildAt(0);
						if (cellView != null && cellView instanceof TableEditText
								&& cellView.isFocused()) {
							focusedEdit = cellView;
							break search;
						}
					}
				}
			}
		}
		if (focusedEdit != null) {
			try {
				Object tag = focusedEdit.getTag();
				if (tag != null && tag instanceof CellCoordinate) {
					CellCoordinate coordinate = (CellCoordinate) tag;
					int row = coordinate.row;
					int column = coordinate.column;
					short fieldId = tableModel.getFieldId(row, column);
					String fieldName = tableModel.getFieldName(row, column);
					String value = ViewFactory.readCellValue(tableModel, focusedEdit, row, column);
					if (validateCell(row, column, value)) {
						return new AnswerResponse(fieldId, fieldName, value);
					}
				}
			} catch (PositionException ex) {
				/* Nothing to do. */
			}
		}
		return null;
	}

	@Override
	public void onActionClick() {
		tableDialog = new TableOptionsDialog(headerState, this, tableModel.getAllowFlags() != 0,
				tableModel.isRowsVisible(), tableModel);
		Window dialogWindow = tableDialog.getWindow();
		dialogWindow.setLayout(ClientProxy.getInstance().getScreenSize(), ViewGroup.LayoutParams.WRAP_CONTENT);
		tableDialog.show();
	}

	@Override
	public void save() {
		boolean selectedRowVisible = false;
		int newSelection = tableModel.getSelectedRow();
		if (newSelection != -1
				&& tableModel.getKeyTable().getSize() > 0) {
			for (int rowIdx = 0; rowIdx < tableModel.getKeyTable().getSize(); ++rowIdx) {
				if (newSelection == tableModel.getKeyTable().flags[rowIdx]) {
					selectedRowVisible = true;
					break;
				}
			}
		}
		updateSwitchButton(selectedRowVisible);
		clearRows();
		buildRows();
	}

	@Override
	public void onRowSelected(int row) {

		tableModel.getRowId(row);
		tableModel.getRowKey(row);
		if (tableModel.getRowCount() == 0 || selectedRowIdx == row) {
			return;
		}
		if (readOnly) {
			selectedRowIdx = row;
			if (tableModel.getRowId(row) != -1) {
				AnswerResponse response = new AnswerResponse(tableModel.getRowId(row),
						tableModel.getRowKey(row), "X");
				listener.dispatchAnswer(response, tableModel.getSourceId());
			}
		} else {
			boolean selectedLocally = true;
			if (tableModel.isRowEditable(row)) {
				AnswerResponse response = new AnswerResponse(tableModel.getRowId(row),
						tableModel.getRowKey(row), "X");
				listener.dispatchEvent(createMenuItem(tableModel.getRowType(row), response));
				selectedLocally = false;
			} else {
				updateSwitchButton(true);
				tableModel.selectRow(row);
			}

			if (selectedLocally || editMode) {
				if (selectedRowIdx != -1) {
					SelectableRow selView = findRow(selectedRowIdx);
					if (selView != null) {
						selView.applySelection(false);
					}
					selView = findRow(row);
					if (selView != null) {
						selView.applySelection(true);
					}
					setSelectedRow(row, true);
				}
			}
			selectedRowIdx = row;
		}
	}

	@Override
	public void move(int row, int column) {
		pendingRow = row;
		post(new Runnable() {
			@Override
			public void run() {
				pendingRow = -1;
			}
		});
	}

	@Override
	public void toggle(int rowIdx) {
		setSelectedRow(rowIdx, false);
	}

	@Override
	public void remove(int rowIndex) {
		removedRows++;
		if (selectedRowIdx == rowIndex) {
			selectedRowIdx = -1;
			updateSwitchButton(false);
		}
		TableRow row = findRow(rowIndex);
		if (row != null) {
			for (int cellIdx = 1, count = row.getChildCount(); cellIdx < count; ++cellIdx) {
				View cellView = row.getChildAt(cellIdx);
				if (cellView == null || !(cellView instanceof ViewGroup)) {
					continue;
				}
				ViewGroup cellGroup = (ViewGroup) cellView;
				if (cellGroup.getChildCount() > 1) {
					View view1 = cellGroup.getChildAt(0);
					View view2 = cellGroup.getChildAt(1);
					view1.setTag(R.id.tag_view_removed, Boolean.TRUE);
					view2.setTag(R.id.tag_view_removed, Boolean.TRUE);
				}
			}
			rowsLayout.removeView(row);
		}
		rowCells.remove(rowIndex);
		updateRowTags();
	}

	@Override
	public void onConfirm(CellFlags flags) {
		headerState = flags;
		if (topRow != null) {
			topRow.setVisibility(tableModel.isRowsVisible() && headerState.selectable ? View.VISIBLE
					: View.GONE);
		}
		if (bottomRow != null) {
			bottomRow.setVisibility(headerState.expanded ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (tableModel.isDetailMode()) {
			commitFocusedEdit();
			if (v != null && (v == prevRowButton || v == prevRowText)) {
				KeyboardUtils.hideCurrentKeyboard();
				prevRowButton.setPressed(true);
				pendingRowIdx = tableModel.getSelectedRow();
				int prevRow = tableModel.getKeyTable().previousInGroup(pendingRowIdx);
				if (prevRow != pendingRowIdx) {
					pendingRowIdx = prevRow;
					post(new Runnable() {
						@Override
						public void run() {
							onRowSelected(pendingRowIdx);
							refreshDetails();
						}
					});
				}
			} else if (v != null && (v == nextRowButton || v == nextRowText)) {
				KeyboardUtils.hideCurrentKeyboard();
				nextRowButton.setPressed(true);
				pendingRowIdx = tableModel.getSelectedRow();
				int nextRow = tableModel.getKeyTable().nextInGroup(pendingRowIdx);
				if (nextRow != pendingRowIdx) {
					pendingRowIdx = nextRow;
					post(new Runnable() {
						@Override
						public void run() {
							onRowSelected(pendingRowIdx);
							refreshDetails();
						}
					});
				}
			}
		}
		if (v != null && v == footerBar) {

			KeyboardUtils.hideCurrentKeyboard();
			onActionClick();
		} else if (ViewFactory.isFieldView(v)) {
			KeyboardUtils.hideCurrentKeyboard();
			onFocusStateChanged(v, true);
		} else if (v instanceof SelectableRow) {
			Integer idx = (Integer) v.getTag(R.id.tag_table_row_idx);
			if (idx != null) {
				int row = idx.intValue();
				int curRow = tableModel.getSelectedRow();
				if (curRow != -1) {
					SelectableRow curView = findRow(curRow);
					if (curView != null) {
						curView.applySelection(false);
					}
				}
				SelectableRow view = (SelectableRow) v;
				view.applySelection(true);
				selectRow(row, true);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (view != null && view instanceof EditText) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				KeyboardUtils.hideKeyboard(view);
				view.clearFocus();
				return true;
			} else if (actionId == EditorInfo.IME_ACTION_NEXT) {
				onViewUpdated(view);
				return true;
			} else if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onGlobalLayout() {
		if (pendingFocus != null && !editMode) {
			try {
				int row = pendingFocus.row;
				int column = pendingFocus.column;
				List<ViewGroup> viewCellList = rowCells.get(row);
				View cell = viewCellList.get(column);
				if (cell instanceof ViewGroup && ((ViewGroup) cell).getChildCount() > 0) {
					ViewGroup group = (ViewGroup) cell;
					View editView = group.getChildAt(0);
					if (editView instanceof TableFieldView) {
						TableFieldView fieldView = (TableFieldView) editView;
						AutoCompleteTextView editText = fieldView.getStepperEditText();
						if (editText != null && !editText.isFocused()) {
							editText.requestFocus();
							KeyboardUtils.toggleKeyboard();
						}
					} else if (editView instanceof TableEditText) {
						TableEditText editText = (TableEditText) editView;
						if (editText.isFocusable()) {
							editText.requestFocus();
							post(new Runnable() {
								@Override
								public void run() {
									KeyboardUtils.toggleKeyboard();
								}
							});
						}
					}
				}
				pendingFocus = null;
			} catch (Exception ex) {
				StringUtils2.logError(ex, new StringBuilder("Exception in getViewTreeObserver: "), "TableScreenView");
			}
		}
	}

	@Override
	public void onViewUpdated(View view) {
		if (editMode) {
			int curColIdx = -1;
			for (int colIdx = 0, count = cellViews.length; colIdx < count; ++colIdx) {
				MultiTextItem item = cellViews[colIdx];
				View subView = item.getValueView();
				if (subView.equals(view)) {
					curColIdx = colIdx;
					break;
				}
			}
			int focusColIdx = -1;
			if (curColIdx != -1) {
				for (int idx = curColIdx + 1, count = cellViews.length; idx < count; ++idx) {
					MultiTextItem item = cellViews[idx];
					View subView;
					try {
						subView = item.getValueView();
						if (subView.isFocusable()
								&& tableModel.getFieldType(selectedRowIdx, idx) != 20) {
							focusColIdx = idx;
							subView.requestFocus();
							break;
						}
					} catch (PositionException ex) {
						// Nothing to do
					}
				}
			}
			if (focusColIdx == -1) {
				/* Clear focus and hide keyboard. */
				view.clearFocus();
				KeyboardUtils.hideKeyboard(view);
			} else {
				try {
					byte fieldType = tableModel.getFieldType(selectedRowIdx, focusColIdx);
					switch (fieldType) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 7:
					case 17:
					case 21:
					case 23:
					case 24:
					case 35:
						/* The keyboard stays open for these field types. */
						return;
					default:
						break;
					}
				} catch (PositionException ex) {
					return;
				}
				KeyboardUtils.hideKeyboard(view);
			}
		} else {
			Object tag = view.getTag();
			if (tag != null && tag instanceof CellCoordinate) {
				CellCoordinate coordinate = (CellCoordinate) tag;
				int row = coordinate.row;
				int column = coordinate.column;
				int rowIdx = tableModel.getKeyTable().indexOf(row);
				for (int idx = rowIdx + rowOffset; idx < rowsLayout.getChildCount(); ++idx) {
					if (!(rowsLayout.getChildAt(idx) instanceof SelectableRow)) {
						continue;
					}
					SelectableRow rowView = (SelectableRow) rowsLayout.getChildAt(idx);
					int count = rowView.getChildCount();
					for (int cIdx = 1; cIdx < count; ++cIdx) {
						/* Skip the cells up to the current one in the current row. */
						if (idx == rowOffset + rowIdx && cIdx <= column + 1) {
							continue;
						}
						View cellView = ((ViewGroup) rowView.getChildAt(cIdx)).getChildAt(0);
						if (cellView instanceof EditText && cellView.isFocusable()) {
							cellView.requestFocus();
							return;
						}
						EditText stepperText = getStepperText(cellView);
						if (stepperText != null) {
							cellView.requestFocus();
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onLongClick(View view) {
		String debugLine = "view=" + view;
		if (view != null && !readOnly) {
			KeyboardUtils.hideCurrentKeyboard();
			if (!(view instanceof SelectableRow) && view.getTag() == null) {
				return false;
			}
			Integer row = null;
			if (view instanceof SelectableRow) {
				row = (Integer) view.getTag(R.id.tag_table_row_idx);
			} else {
				Object tag = view.getTag();
				if (tag == null) {
					return false;
				} else if (tag instanceof CellCoordinate) {
					CellCoordinate cell = (CellCoordinate) tag;
					row = cell.row;
				} else if (tag instanceof DataPosition) {
					DataPosition pos = (DataPosition) tag;
					row = pos.dataIndex;
				}
			}
			if (row != null) {
				int curRow = tableModel.getSelectedRow();
				if (curRow != -1) {
					SelectableRow curView = findRow(curRow);
					if (curView != null) {
						curView.applySelection(false);
					}
					selectedRowIdx = -1;
				}
				KeyboardUtils.hideCurrentKeyboard();
				SelectableRow rowView = findRow(row.intValue());
				if (rowView != null) {

					boolean deleteRow = row.intValue() == tableModel.getSelectedRow();
					if (deleteRow) {
						// A view that cannot hold focus in touch mode hands focus to the row's
						// dummy view first, so focus is not left on the row being removed.
						if (!view.isFocusable() && view.isInTouchMode()) {
							rowView.getChildAt(0).requestFocus();
						}
						rowView.applySelection(false);
						tableModel.removeRow(row.intValue());
						setDetailButtonEnabled(false);
						if (view.isFocusable()) {
							if (view.isFocused()) {
								view.clearFocus();
							}
						}
					} else {
						rowView.applySelection(true);
						selectRow(row.intValue(), true);
					}
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void undo() {
		rebuildHeaders(false);
	}

	@Override
	public void release() {
		if (rowsLayout != null) {
			rowsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (tableDialog != null && tableDialog.isShowing()) {
					tableDialog.dismiss();
				}
				if (rowsLayout != null) {
					rowsLayout = null;
				}

			}
		});
	}

	@Override
	public void setDetailButtonEnabled(boolean enabled) {
		if (headerBar2 != null) {
			headerBar2.setSwitchViewButtonEnabled(enabled);
		}
	}

	@Override
	public void open(int row) {
		editMode = tableModel.isDetailMode();
		selectedRowIdx = row;
		headerBar2.setSwitchViewIcons(dimensions.getBackIcon(false), dimensions.getBackIcon(true));
		if (hasDetailView) {
			footerBar.setActionButtonVisible(false, null);
		}

		// Opening the form hides the table and both header rows. clear shows them again.
		rowsLayout.setVisibility(View.GONE);
		topRow.setVisibility(View.GONE);
		bottomRow.setVisibility(View.GONE);
		formLayout.setVisibility(View.VISIBLE);
		refreshDetails();
	}

	@Override
	public void copy(int rowIndex) {
		addedRows++;
		for (int idx = 0; idx < columnCount2; ++idx) {
			try {
				String value = tableModel.getCellValue(rowIndex, idx);
				validateCell(rowIndex, idx, value);
			} catch (PositionException ex) {
				// Nothing to do
			}
		}
		ArrayList<ViewGroup> list = new ArrayList<ViewGroup>();
		rowCells.add(rowIndex, list);
		for (int cellIdx = 0; cellIdx < columnCount2; ++cellIdx) {
			list.add(createCell(rowIndex, cellIdx, columnWidths));
		}
		boolean curSelectedRow = rowIndex == tableModel.getSelectedRow();
		TableRow tableRow = ViewFactory.createRow(getContext(), tableModel.getKeyTable(),
				tableModel.getKeyTable().indexOf(rowIndex), curSelectedRow, tableModel.isAlternating());
		tableRow.setTag(R.id.tag_table_row_idx, Integer.valueOf(rowIndex));
		List<ViewGroup> list2 = rowCells.get(rowIndex);
		for (int index = 0; index < list2.size(); ++index) {
			if (columnWidths[index] > 0) {
				tableRow.addView(list2.get(index));
			}
		}
		rowsLayout.addView(tableRow);
		updateRowTags();
		tableModel.notifyChanged();
		if (editMode) {
			showRowDetails(rowIndex);
		}
	}

	@Override
	public void select(int rowIndex, int columnIndex) {
		if (!editMode) {
			List<ViewGroup> viewCellList = rowCells.get(rowIndex);
			View cell = viewCellList.get(columnIndex);
			View editView = null;
			if (cell instanceof ViewGroup) {
				editView = ((ViewGroup) cell).getChildAt(0);
			}
			setSelectedRow(rowIndex, false);
			if (editView != null && !editView.isFocused()) {
				final View focusTarget = editView;
				post(new Runnable() {
					@Override
					public void run() {
						focusTarget.requestFocus();
						KeyboardUtils.showKeyboard(focusTarget);
					}
				});
			}
		} else {
			for (int idx = 0, count = cellViews.length; idx < count; ++idx) {
				MultiTextItem item = cellViews[idx];
				if (item == null) {
					continue;
				}
				CellCoordinate tag = (CellCoordinate) item.getTag();
				View view = item.getValueView();
				if (tag != null && tag.row == rowIndex && tag.column == columnIndex && !view.isFocused()) {
					view.requestFocus();
					KeyboardUtils.toggleKeyboard();
				}
			}
		}
	}

	/**
	 * The model changed: its switch opens the selected row's form or closes it; changed cells bind
	 * again alone (the focused field and its row's selection stay); else the rows bind again.
	 */
	@Override
	public void refresh() {
		// Changed cells are read first but used only when the mode does not switch; a null array
		// means the whole table rebuilds through save.
		CellPosition[] cells = tableModel.getChangedCells();
		if (tableModel.isDetailMode() && !editMode) {
			open(tableModel.getSelectedRow());
		} else if (!tableModel.isDetailMode() && editMode) {
			clear();
		} else if (cells != null) {
			for (int i = 0; i < cells.length; i++) {
				swap(cells[i].row, cells[i].column);
			}
		} else {
			save();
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
	public void onPrepare() {
	}

	@Override
	public void addAll(String[] answerIds) {
	}

	@Override
	public void onSearchFocused() {
	}

	@Override
	public void delete(int rowIndex) {
	}

	@Override
	public void rename(int rowIndex) {
	}

	@Override
	public void onCellDetail(View view) {
	}

	@Override
	public void onViewRemoved(View view) {
	}
}
