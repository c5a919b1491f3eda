package app.table.rows;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dataaccess.model.AnswerStore;
import app.dataaccess.model.ItemSettings;
import app.dataaccess.model.PreparedQuestionSynevel;
import app.label.DateLabelHelper;
import app.layout.style.Orientation;
import app.layout.view.GridView;
import app.list.filter.RowMapping;
import app.error.input.KeyListener;
import app.list.sort.RowSorter;
import app.session.engine.StartupDelegate;
import app.table.dialogs.CellCoordinate;
import app.table.dialogs.SelectableRow;
import app.table.dialogs.TableRowListener;
import app.table.field.search.SearchEditText2;
import image.header.view.ViewFactory;
import app.ui.form.group.ItemClickListener;
import app.ui.input.DisplayUtils;
import app.ui.input.KeyboardUtils;
import app.ui.list.ListItemClickListener;
import app.ui.widget.TextSizes;
import app.ui.widget.WidgetDimens;
import app.wire.survey.ClientAnswer;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.table.TableColumnHeader;

import image.header.StringUtils2;

/**
 * View class to build and maintain a table data structure.
 * 
 */
public class TableView extends RecyclerView implements TableRowListener, ItemClickListener,
		View.OnFocusChangeListener, TableAdapter.RowClickListener, KeyListener {

	public static final String TAG = TableView.class.getSimpleName();
	// context for current session
	public final StartupDelegate session;
	// table data to display
	public final GridView tableData;
	public final ListItemClickListener itemListener;
	// width of each column
	public int[] columnWidths;
	// number of columns
	public final int columnCount;
	// current screen width
	public int availableWidth;
	public final int cellPadding;
	// controller to sort and filter table rows
	public final RowSorter filterController;
	public final View[] cellViews;
	// header cell views
	public final TableColumnHeader[] headerViews;
	// header part of table
	public final TableRow headerRow;
	// search field part of table
	public final TableRow searchRow;
	// content part of table
	public TableAdapter adapter;
	public boolean touchMode;
	/**
	 * original content of all cells as strings
	 */
	public String[][] cellValues;
	public int scrollState = SCROLL_STATE_IDLE;
	/**
	 * view that gets the focus when not in touch mode
	 */
	public final View focusView;
	public LinearLayoutManager layoutManager;

	/**
	 * Constructor sets up and fills the table data structure.
	 * 
	 * @param context
	 *            current application context
	 * @param dispositionStyles
	 *            table data to display
	 * @param filterController
	 *            controller to sort and filter table rows
	 * @param width
	 *            maximum available horizontal space
	 * @param session
	 *            context for current session
	 * @param focusView
	 *            view that gets the focus when not in touch mode
	 * @param itemListener
	 *            item listener of the table
	 */
	public TableView(Context context, GridView dispositionStyles, RowSorter filterController, int width,
			StartupDelegate session, View focusView, ListItemClickListener itemListener) {
		// The theme wrapper has to be built inline because nothing may run before the super
		// constructor.
		super(new ContextThemeWrapper(context, R.style.VerticalRecyclerView));

		this.session = session;
		this.itemListener = itemListener;
		// reference to data structures
		this.tableData = dispositionStyles;
		// number of columns
		this.columnCount = this.tableData.getRowHeight();
		// controller for initial sorting and filtering
		this.filterController = filterController;

		// general graphic values
		DisplayUtils.dpToPx(1.0f);
		// This padding is 5dp. At density 2, for example, it is 10px.
		this.cellPadding = (int)DisplayUtils.dpToPx(5.0f);

		// store header views so we can change sort order
		this.cellViews = new View[this.columnCount];
		this.headerViews = new TableColumnHeader[this.columnCount];

		// so table can be set inactive in "touch off" mode
		this.touchMode = KeyboardUtils.hasHardKeyboard(getContext());

		// layout parameters of header and search row
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The header row and the search row share this one parameter object.
		layoutParams.topMargin = layoutParams.bottomMargin = WidgetDimens.dividerInset;

		this.headerRow = new TableRow(getContext());
		this.headerRow.setLayoutParams(layoutParams);
		this.headerRow.setBackgroundColor(this.tableData.getMetrics().getBackgroundColor());

		this.searchRow = new TableRow(getContext());
		this.searchRow.setLayoutParams(layoutParams);

		this.availableWidth = width;

		// The widths must exist before buildHeaders and the adapter, because both use them as
		// layout weights.
		this.columnWidths = tableData.computeSizes(availableWidth, cellPadding, this);
		// Passing false creates the search and header views. A later call with true only redoes
		// their layout.
		buildHeaders(false);

		setFadingEdgeLength(12);
		setVerticalFadingEdgeEnabled(true);

		layoutManager = new LinearLayoutManager(context);
		setLayoutManager(layoutManager);

		if (this.touchMode) {
			setFocusableInTouchMode(true);
			setFocusable(true);
		} else {
			setFocusableInTouchMode(false);
			setFocusable(false);
		}

		// create data rows
		this.adapter = new TableAdapter(getContext(), tableData, filterController, this,
				columnWidths, session);
		adapter.listener = this;
		setAdapter(adapter);

		// ----- original table data as strings -----
		this.cellValues = new String[tableData.getEntryCount()][columnCount];

		for (int row = 0; row < this.cellValues.length; row++) {
			final AnswerStore rowAnswers = this.tableData.getCellStyle(row);

			for (int col = 0; col < columnCount; col++) {
				PreparedQuestionSynevel question = this.tableData.getCellRenderer(col);
				ItemSettings synevelState = question.synevelState;
				
				switch (synevelState.synevelKind) {
				
				case 19:
					
					cellValues[row][col] = rowAnswers.createSynevel(synevelState.label).text;
					break;
				case 8:
				case 15:
				case 16:
				case 25:
				case 26:
				case 27:
				case 36:
					cellValues[row][col] = DateLabelHelper.getDateLabelValue(rowAnswers, synevelState,
							synevelState.synevelKind, null, synevelState.sortOrder);
					break;
				default:
					// Columns of other kinds hold "". A non-empty search term in such a column
					// matches no row.
					cellValues[row][col] = "";
				}
				
				
			}
		}

		if (!touchMode) {
			this.focusView = focusView;
			// Without a hard keyboard, focusView must be non-null.
			this.focusView.requestFocus();
		} else {
			this.focusView = null;
		}

		// scroll listener to enable search after scrolling is completed
		setOnScrollListener(new TableScrollListener(this));
	}

	@Override
	public void onItemClicked(View view, Object context) {

		boolean isCellView = false;
		// Clicks on data cells (tagged with a CellCoordinate) never start a search.
		if (view != null && view.getTag() != null && view.getTag() instanceof CellCoordinate) {

			isCellView = true;
		}
		if (!isCellView) {

			// The thread polls every 100 ms until scrolling is idle. Only then does it post the
			// filtering to the UI thread.
			Thread searchThread = new Thread() {
				public void run() {

					while (scrollState != SCROLL_STATE_IDLE) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
						}
					}

					post(new Runnable() {
						public void run() {

							RowSorter filter = filterController;
							final String[] searchValues = new String[columnCount];

							for (int col = 0; col < columnCount; col++) {
								// Only SearchEditText2 cells contribute a value. The other columns
								// stay null, which counts as empty.
								if (cellViews[col] != null
										&& cellViews[col] instanceof SearchEditText2) {
									searchValues[col] = ((SearchEditText2) cellViews[col])
											.getSearchValue();
								}
							}

							final String[][] rowCells = cellValues;
							RowMapping mapping = filter.mapping;

							if (mapping.enabled) {
								// check whether any search value has been entered
								boolean hasSearchValue = false;
								for (int col = 0; col < columnCount; col++) {
									if (!StringUtils2.isEmpty(searchValues[col])) {
										hasSearchValue = true;
										break;
									}
								}

								if (!hasSearchValue) {
									// If every search field is empty, the filter is cleared
									// instead of matching every row.
									mapping.reset();
								} else {
									mapping.cache = searchValues;
									int entryCount = mapping.table.getEntryCount();
									for (int row = 0; row < entryCount; row++) {
										mapping.visible[row] = true;
										mapping.table.getCellStyle(row);
										for (int col = 0; col < columnCount; col++) {
											PreparedQuestionSynevel question = mapping.table.getCellRenderer(col);
											String cellValue = rowCells[row][col];
											boolean match = false;
											if (mapping.visible[row]) {
												String searchValue = searchValues[col];
												byte synevelKind = question.synevelState.synevelKind;
												if (cellValue == null) {
													// A null cell matches only a null search value.
													match = StringUtils2.areEqual(searchValue, cellValue);
												} else if (StringUtils2.isEmpty(searchValue)) {
													match = true;
												} else if (synevelKind == 11) {
													// check box column
													if (searchValue.equals("CODE_CHKBOX_NOFILTER")) {
														match = true;
													} else if (searchValue.equals("CODE_CHKBOX_UNSELECTED")) {
														match = !StringUtils2.areEqual("X", cellValue);
													} else if (searchValue.equals("X")) {
														match = StringUtils2.areEqual("X", cellValue);
													}
												} else {
													String term = searchValue.trim().toLowerCase();
													// The match is a case-insensitive substring test,
													// and only the search term is trimmed. For example,
													// " Ab " matches "xaby".
													match = cellValue.toLowerCase().indexOf(term) != -1;
												}
											}
											mapping.visible[row] = match;
											if (!mapping.visible[row]) {
												// Conditions are ANDed across columns, so the first
												// failing column ends that row.
												break;
											}
										}
									}

									// collect indexes of all matching rows
									mapping.entryCount = 0;
									// Two passes are made: count first, then fill an array of
									// exact size. For example, matches {true,false,true} give
									// rowIndexes {0,2} and visibleCount 2.
									for (int row = 0; row < mapping.visible.length; row++) {
										if (mapping.visible[row]) {
											mapping.entryCount++;
										}
									}
									mapping.rowIndexes = new int[mapping.entryCount];
									int index = 0;
									for (int row = 0; row < mapping.visible.length; row++) {
										if (mapping.visible[row]) {
											mapping.rowIndexes[index] = row;
											index++;
										}
									}
								}
							}

							// Rows are reordered and redrawn even when the mapping is disabled.
							filter.reorder(filter.mapping.rowIndexes);
							adapter.notifyDataSetChanged();

						}
					});
				}
			};
			searchThread.start();
		}

	}

	@Override
	public void onRowToggled(int row, boolean ascending) {

		// The parameter named row holds the clicked column's index.
		for (int col = 0; col < this.headerViews.length; col++) {

			boolean isSelected = (row == col);
			if (isSelected) {

				// switch internal sorting state for this column
				RowSorter filter = this.filterController;
				String[][] rowCells = this.cellValues;

				for (int selection = 0; selection < filter.primaryFlags.length; selection++) {
					// toggle value if are already selected column
					if (selection == row) {
						filter.primaryFlags[selection] = true;
						// Clicking the same column again flips its order. The other columns keep
						// their text flags and lose only the primary flag.
						filter.textFlags[selection] = !filter.textFlags[selection];
					} else {
						// clear all other columns
						filter.primaryFlags[selection] = false;
					}
				}

				// sort and reorder rows
				filter.sort(rowCells, true);
				filter.reorder(filter.mapping.rowIndexes);
				this.headerViews[col].setSortOrder(this.filterController.textFlags[col]);
			}
			// Every header is refreshed, and only the clicked one is marked as sorted.
			this.headerViews[col].setSorted(isSelected);
		}
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public int measureText(String value, app.layout.style.Orientation axis) {
		return ViewFactory.measureText(value, axis, getContext());
	}

	/**
	 * Gets this table's header row element.
	 * 
	 * @return table row representing the column headers
	 */
	public TableRow getHeaderTableRow() {
		return this.headerRow;
	}

	/**
	 * Gets this table's search row element.
	 * 
	 * @return table row representing the search controls of the columns
	 */
	public TableRow getSearchTableRow() {
		return this.searchRow;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		if (view != null) {

			if (view instanceof TableRow) {
				// select or de-select the table row for keyboard selection
				SelectableRow row = (SelectableRow) view;
				row.applySelection(hasFocus);
			}
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Composes a composite view representing a cell value from an arbitrary
	 * style definition.
	 * 
	 * @param column
	 *            column of the cell to create
	 * @param alignment
	 *            edge to align to
	 * @param shape
	 *            shape of the cell view
	 * @param synevelKind
	 *            qualification of the data to present
	 * @param referenceValues
	 *            array of reference values to compose the new cell view (may be
	 *            {@code null})
	 * @return the composite display view for the requested cell value
	 */
	public final View createCellView(int column, app.layout.style.Orientation alignment, byte shape, byte synevelKind,
			ClientAnswer[] referenceValues) {

		PreparedQuestionSynevel question = this.tableData.getCellRenderer(column);
		ItemSettings synevelState = question.synevelState;
		View cell;
		if (synevelState.speakable) {

			cell = ViewFactory.createCellContent(getContext(), question.displayName(false),
					app.layout.style.Orientation.START, synevelState.shape, this.filterController.mapping.cache[column],

					alignment, shape, synevelKind, referenceValues, this.session, null,
					this.tableData.getCellRenderer(column).synevelState.sortOrder, null, tableData.getMetrics(),
					this.tableData.getStyle(), this.tableData);
		
			// Text changes in the search field are reported back to this view.
			if (cell instanceof SearchEditText2) {
				SearchEditText2 searchField = (SearchEditText2) cell;
				searchField.setValueChangeListener(this);
			}
		} else {
			
			// A placeholder keeps cellViews aligned with the column indexes for columns that are
			// not speakable.
			cell = new LinearLayout(getContext());
		}

		return cell;
	}

	public final void buildHeaders(boolean update) {

		// Rows are cleared first so that a rebuild with update=true does not add the views twice.
		this.searchRow.removeAllViewsInLayout();
		this.headerRow.removeAllViewsInLayout();

		for (int column = 0; column < this.columnCount; column++) {

			PreparedQuestionSynevel question = this.tableData.getCellRenderer(column);
			ItemSettings state = question.synevelState;
			byte shape = state.shape;

			// search input cell for column
			if (!update) {

				View childView = createCellView(column, this.tableData.getBorderStyle(),
						state.shape, state.synevelKind, null);
				// The tag is an Integer, not a CellCoordinate, so clicks here count as search
				// input in onItemClicked.
				childView.setTag(Integer.valueOf(column));
				this.cellViews[column] = childView;
			}

			// The width is 0 and the weight is the column width, so columns share the row in
			// proportion. Widths 2 and 1, for example, get two thirds and one third.
			TableRow.LayoutParams playout = new TableRow.LayoutParams(0,
					TableRow.LayoutParams.MATCH_PARENT, this.columnWidths[column]);
			playout.setMargins(WidgetDimens.dividerInset, WidgetDimens.dividerInset,
					WidgetDimens.dividerInset, 0);

			this.cellViews[column].setLayoutParams(playout);
			// A column with width 0 keeps its view but is left out of the row.
			if (this.columnWidths[column] > 0) {
				this.searchRow.addView(this.cellViews[column]);
			}

			// column header
			if (!update) {

				app.layout.style.Orientation alignment = this.tableData.getRightEdge();

				boolean isLocked = state.locked;
				String caption = question.displayName(false);
				boolean isSticky = state.sticky;
				// A header is clickable only when it is sticky and its kind is non-zero.
				boolean isClickable = (isSticky && state.kind != 0);
				boolean isNewState = this.filterController.textFlags[column];
				TableColumnHeader header = (TableColumnHeader) LayoutInflater.from(getContext())
						.inflate(R.layout.table_column_header, null);
				header.configure(this.tableData.getMetrics(), tableData.getStyle(),
						alignment, shape, isSticky, isClickable, isNewState, caption, column,
						TextSizes.mediumTextHeight, isLocked);
				header.listeners.add(this);

				this.headerViews[column] = header;
			}

			TableRow.LayoutParams hlayout = new TableRow.LayoutParams(0,
					TableRow.LayoutParams.MATCH_PARENT, this.columnWidths[column]);
			hlayout.setMargins(WidgetDimens.dividerInset, WidgetDimens.dividerInset,
					WidgetDimens.dividerInset, 0);

			this.headerViews[column].setLayoutParams(hlayout);
			// add incrementally so we can use spanning of column widths
			if (this.headerViews[column] != null && this.columnWidths[column] > 0) {
				this.headerRow.addView(this.headerViews[column]);
			}
		}
	}
}
