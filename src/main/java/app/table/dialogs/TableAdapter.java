/*
 * Binds each entry of the model's key table to a RecyclerView row: entries at level 1 become a
 * freshly built group header, every other entry a SelectableRow holding a dummy focus view
 * followed by one cell container per column whose width is positive. Binding runs under the
 * model's lock; an existing SelectableRow in the holder is updated cell by cell, rebuilding only
 * cells whose state or kind changed, otherwise a new row is built. Afterwards the row is tagged
 * with its row index and DataPosition, wired to the TableListView for clicks, given IME actions
 * and recolored from the key table.
 */
package app.table.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.list.sort.KeyTable;
import app.model.element.ContentModel;
import app.synevel.screen.Callback;
import app.screen.table.PositionException;
import app.session.engine.StartupDelegate;
import app.table.field.TableFieldView;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ItemClickListener;
import app.ui.edittext.ValidatedEditText;
import app.ui.input.DisplayUtils;
import app.ui.input.ViewStyles;
import app.ui.link.LinkTextView;
import app.util.ByteUtils;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class TableAdapter extends RecyclerView.Adapter {
    
    public final Context context;
    public final ContentModel model;
    /**
     * Read once here; each bind loops over this many columns, so columnWidths needs at least this
     * many entries.
     */
    public final int columnCount;
    public final StartupDelegate formatter;
    public final Callback settings;
    public final boolean fixedLayout;
    public final boolean editable;
    /**
     * Shared map from ViewFactory.cellKey(row, column) to the text a ValidatedEditText showed
     * before the user changed it; binding only adds missing keys and never overwrites one.
     */
    public final Hashtable<String, String> valueCache;
    /**
     * Only widths above zero make a column visible; getItemCount and every bind re-read the array,
     * so replacing it takes effect on the next bind.
     */
    public int[] columnWidths;
    public final ItemClickListener styles;
    public final DismissListener callbacks;
    /**
     * Receives row clicks and long clicks, is passed three times to createCell as listener, and
     * hears onRowFocused through RowFocusListener.
     */
    public final TableListView clickHandler;
    public final int cellMargin;


    public TableAdapter(final Context context,
                        final boolean editable,
                        final ContentModel model,
                        final TableListView clickHandler,
                        final int[] columnWidths,
                        final Metrics metrics,
                        final StartupDelegate formatter,
                        final Callback settings,
                        final Hashtable<String,String> valueCache,
                        final ItemClickListener styles,
                        final DismissListener callbacks) {
        super();
        this.context = context;
        this.model = model;
        this.columnCount = model.getColumnCount();
        this.fixedLayout = model.getFieldType() == 16;
        this.editable = editable;
        this.settings = settings;
        this.formatter = formatter;
        // Prepares the model before any bind reads it.
        model.prepare();
        ViewStyles.createFilledRoundRect(metrics.getWidth());
        metrics.getWidth();
        this.styles = styles;
        this.callbacks = callbacks;
        this.clickHandler = clickHandler;
        this.valueCache = valueCache;

        this.columnWidths = columnWidths;
        // One dp in pixels, truncated, e.g. 1.5 px at density 1.5 becomes 1; used as top and
        // bottom margin of each dummy focus view.
        cellMargin =  (int) DisplayUtils.dpToPx(1);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows, headers included, unless some column is visible; the loop stops at
        // the first positive width, e.g. {0, 0, 120} stops at index 2.
        boolean hasVisibleColumn = false;
        for(int c = 0; c < columnWidths.length && !hasVisibleColumn; c++) {
            hasVisibleColumn = columnWidths[c] > 0;
        }
        return hasVisibleColumn? model.getKeyTable().getSize() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The key table level doubles as view type, so RecyclerView only hands a holder to a
        // position of the same level; onCreateViewHolder ignores it and inflates the same layout
        // each time.
        return model.getKeyTable().levels[position];
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final RowViewHolder rowHolder = (RowViewHolder)holder;
        final Boolean tag_true = Boolean.TRUE;

        // Every model and key table read below happens inside this block, so code locking the same
        // object cannot change the model halfway through a row.
        synchronized (model.getLock()) {

            View converted = rowHolder.rowContainer.getChildCount()>0? rowHolder.rowContainer.getChildAt(0):null;

            final KeyTable keyTable = this.model.getKeyTable();
            // Headers are never reused: a new TableRow replaces whatever the container held.
            final boolean isGroupHeader = keyTable.levels[position] == 1;
            if (isGroupHeader) {
                final TableRow headerRow = new TableRow(context);
                final TextView myText = ViewFactory.createGroupHeader(context, keyTable, position);
                headerRow.addView(myText);
                headerRow.setTag(R.id.tag_table_row_group_header, tag_true);
                rowHolder.rowContainer.removeAllViews();
                rowHolder.rowContainer.addView(headerRow);
            } else {
                // The key table's flags entry for this position is the model row shown here, so
                // list positions and row indices can differ.
                final int rowIndex = keyTable.flags[position];
                // Only the model's current row is drawn selected.
                final boolean selected = rowIndex == model.getCurrentRow();

                int color;
                {
                    // The border color is derived from the font sizes of visible cells only. Cells
                    // whose lookup throws PositionException are left out.
                    final ArrayList<Byte> bytes = new ArrayList<Byte>();
                    for (int colIdx = 0; colIdx < columnCount; colIdx++) {
                        try {
                            if (columnWidths[colIdx] > 0) {
                                bytes.add(model.getCellStyle(rowIndex, colIdx).vertical);
                            }
                        } catch (PositionException e) {
                        }
                    }

                    // maxByte picks the largest collected byte and resolveBorderColor maps it to
                    // the color that every createCell and updateCell call in this row receives.
                    final byte MaxByte = ViewStyles.maxByte(bytes);
                    color = ViewStyles.resolveBorderColor(MaxByte);
                }

                // Only a SelectableRow is updated in place; null from a fresh holder or any other
                // view goes to the build branch.
                if (converted != null && converted instanceof SelectableRow){
                    SelectableRow row = (SelectableRow) converted;
                    row.applySelection(selected);
                    // Starts true and turns false at the first visible cell that is both enabled
                    // and editable; after that the check is skipped.
                    boolean noFocusableItems = true;
                    int childIdx = 0;
                    for (int colIdx = 0; colIdx < columnCount; colIdx++) {
                        // Child indices count only visible columns after the dummy at 0: with
                        // widths {100, 0, 80}, column 0 sits at child 1 and column 2 at child 2,
                        // the order the build branch adds them in.
                        if (columnWidths[colIdx] > 0) {
                            // Index 0 holds the dummy focus field
                            childIdx++;
                            LinearLayout cellContainer = (LinearLayout) row.getChildAt(childIdx);
                            // A container with exactly one child wraps the real container, which
                            // holds the field at 0 and an optional label at 1.
                            if (cellContainer.getChildCount() == 1) {
                                cellContainer = (LinearLayout) cellContainer.getChildAt(0);
                            }
                            final View oldField = cellContainer.getChildAt(0);
                            TextView labelView = cellContainer.getChildCount() > 1 ? (TextView) cellContainer.getChildAt(1) : null;
                            final Boolean emptyCell = (Boolean) oldField.getTag(R.id.tag_empty_cell);
                            final Boolean highlighted = (Boolean) oldField.getTag(R.id.tag_highlighted_item);
                            final Boolean valid = (Boolean) oldField.getTag(R.id.tag_field_valid);
                            final Boolean focused = (Boolean) oldField.getTag(R.id.tag_field_focused);
                            ViewGroup wrapPanel = cellContainer;
                            // The constraint and read-only tags are unboxed unchecked, so every
                            // reused field must carry both; the four tags above may be null.
                            final byte oldCellType = (Byte) oldField.getTag(R.id.tag_constraint);
                            final boolean wasEditable = !(Boolean) oldField.getTag(R.id.tag_editfield_readonly);

                            boolean modified = false;
                            byte cellType = 0;
                            boolean cellEditable = false;
                            String label = null;
                            // If a lookup throws, it and all later ones keep their defaults, e.g.
                            // a failing getCellType leaves type 0, not editable and no label.
                            try {
                                modified = model.isCellModified(rowIndex, colIdx);
                                cellType = model.getCellType(rowIndex, colIdx);
                                cellEditable = model.isEditable(rowIndex, colIdx);
                                label = model.getCellLabel(rowIndex, colIdx);
                                if (noFocusableItems) {
                                    try {
                                        boolean on = model.isEnabled(rowIndex, colIdx);
                                        boolean isEditable = model.isEditable(rowIndex, colIdx);
                                        if (on && isEditable) {
                                            noFocusableItems = false;
                                        }
                                    } catch (PositionException e) {
                                        // Ignored
                                    }
                                }
                            } catch (PositionException e) {
                                // Ignored
                            }

                            View field;
                            boolean reused;
                            // Null tags count as false; a cell is rebuilt when it is empty,
                            // modified, highlighted or focused, or its type or editability differs
                            // from what the old field recorded.
                            if ((emptyCell != null && emptyCell) || modified || (highlighted != null && highlighted)
                                    || (focused != null && focused) || oldCellType != cellType || wasEditable != cellEditable) {
                                // Cell changed its kind, create it anew
                                wrapPanel = ViewFactory.createCell(context, editable,
                                        model, rowIndex, colIdx, formatter, settings, valueCache, styles, callbacks, color, columnWidths, clickHandler, clickHandler, clickHandler);
                                // The new container holds the field at child 0 and, when present,
                                // a link label at child 1.
                                field = wrapPanel.getChildAt(0);
                                if (wrapPanel.getChildCount() > 1) {
                                    labelView = (LinkTextView) wrapPanel.getChildAt(1);
                                } else {
                                    labelView = null;
                                }
                                reused = false;
                            } else {
                                // Otherwise the old field is refreshed in place and its container
                                // stays in the row.
                                field = ViewFactory.updateCell(oldField, context, editable, model, rowIndex, colIdx,
                                        formatter, settings, valueCache, styles, callbacks, color);
                                if (field instanceof ValidatedEditText) {
                                    ((ValidatedEditText) field).refreshState();
                                }
                                // In-place updates refresh the label view at child 1 of the
                                // container, when there is one.
                                if (labelView != null) {
                                labelView.setText(label);
                                labelView.setVisibility(StringUtils2.isBlank(label) ? View.GONE : View.VISIBLE);
                                try {
                                    final Orientation labelStyle = model.getLabelStyle(rowIndex, colIdx);
                                    ViewStyles.styleText(labelView, labelStyle, model.getLabelAlignment(rowIndex, colIdx), labelStyle.color);
                                } catch (PositionException e) {
                                    // Ignored
                                }
                                }
                                reused = true;
                            }
                            // Field and label are linked only for cell types ByteUtils.hasLabel
                            // accepts and when both views exist; the field must be a TextView.
                            if (ByteUtils.hasLabel(cellType) && field != null && labelView != null) {
                                ViewFactory.linkLabels((TextView) field, labelView);
                            }
                            // Records the field's text once per cell while the user has not
                            // changed it, so the first value seen survives later binds.
                            if (field instanceof ValidatedEditText && !((ValidatedEditText) field).valueChanged) {
                                final String key = ViewFactory.cellKey(rowIndex, colIdx);
                                if (!valueCache.containsKey(key)) {
                                    valueCache.put(key, ((ValidatedEditText) field).getText().toString());
                                }
                            }
                            ViewFactory.setCellPosition(wrapPanel, rowIndex, colIdx);
                            // A rebuilt container replaces the old one at the same child index,
                            // keeping column order and the dummy at 0.
                            if (!reused) {
                                row.removeViewAt(childIdx);
                                row.addView(wrapPanel, childIdx);
                            }
                            // Row index tags let listeners map a field or label back to its model
                            // row after views are recycled.
                            field.setTag(R.id.tag_table_row_idx, new Integer(rowIndex));
                            if (labelView != null) {
                                labelView.setTag(R.id.tag_table_row_idx, new Integer(rowIndex));
                                ViewFactory.setCellPosition(labelView, rowIndex, colIdx);
                            }
                        }
                    }
                    // The dummy view is retagged with this row and the recomputed flag, which
                    // RowFocusListener reads when it gains focus.
                    final View dummyField = row.getChildAt(0);
                    dummyField.setTag(R.id.tag_table_row_idx, Integer.valueOf(rowIndex));
                    dummyField.setTag(R.id.tag_table_row_no_focusable_items, Boolean.valueOf(noFocusableItems));
                }else{
                    /* Create view */
                    SelectableRow selectableRow = ViewFactory.createRow(context, keyTable, position, selected, model.getRowColors());

                    // Zero width, full height and no weight keep the dummy invisible while still
                    // giving the row a focus target.
                    TableRow.LayoutParams rowParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, 0);
                    rowParams.setMargins(0, cellMargin, 0, cellMargin);
                    View dummyField = new View(context);
                    dummyField.setLayoutParams(rowParams);
                    dummyField.setTag(R.id.tag_field_dummy, tag_true);
                    dummyField.setTag(R.id.tag_table_row_idx, Integer.valueOf(rowIndex));

                    // Focusable only outside read-only mode; the selected row requests focus so
                    // RowFocusListener reports it to the table view.
                    if(!ViewFactory.isReadOnlyMode(model.getFieldType())) {
                        dummyField.setFocusable(true);
                        dummyField.setFocusableInTouchMode(true);

                        if (selected) {
                            dummyField.requestFocus();
                        }

                        dummyField.setOnFocusChangeListener(new RowFocusListener(this));
                    } else {
                        dummyField.setFocusable(false);
                        dummyField.setFocusableInTouchMode(false);
                    }
                    
                    selectableRow.addView(dummyField);
                    boolean noFocusableItems = true;
                    // Containers follow the dummy in column order, the child layout the reuse
                    // branch expects.
                    for (int i = 0; i < columnCount; i++) {
                        if (columnWidths[i] > 0) {
                            ViewGroup wrapPanel = ViewFactory.createCell(context,editable,
                                    model, rowIndex, i, formatter, settings, valueCache, styles, callbacks, color, columnWidths, clickHandler, clickHandler, clickHandler);
                            final byte cellType;
                            // If getCellType throws, label linking and the focus check are
                            // skipped, but the container is still added.
                            try {
                                cellType = model.getCellType(rowIndex, i);
                                if (ByteUtils.hasLabel(cellType)) {
                                    if (wrapPanel.getChildCount() > 1) {
                                        ViewFactory.linkLabels((TextView) wrapPanel.getChildAt(0), (TextView) wrapPanel.getChildAt(1));
                                    }
                                }
                                if(noFocusableItems) {
                                    boolean on = model.isEnabled(rowIndex, i);
                                    // This local editable shadows the adapter field of the same
                                    // name; noFocusableItems stays true only while every checked
                                    // cell is disabled or read-only.
                                    boolean editable = model.isEditable(rowIndex, i);
                                    noFocusableItems = !on || !editable;
                                }

                            } catch (PositionException e) {
                                // Ignored
                            }
                            selectableRow.addView(wrapPanel);
                        }
                    }
                    dummyField.setTag(R.id.tag_table_row_no_focusable_items, Boolean.valueOf(noFocusableItems));
                    converted = selectableRow;
                }

                // The DataPosition becomes the row's untagged view tag, pairing model row and list
                // position.
                converted.setTag(new DataPosition(rowIndex, position));
                converted.setTag(R.id.tag_table_row_idx, new Integer(rowIndex));
                // Row clicks and long clicks go to the TableListView, replacing any click listener
                // the row set on itself.
                converted.setOnClickListener(clickHandler);
                converted.setOnLongClickListener(clickHandler);

                /* Put done to bottom rows */
                if (position == this.model.getKeyTable().getSize() - 1) {
                    // Last row, put IME action done on last field on row
                    final ViewGroup tr = (SelectableRow) converted;
                    // Scanning cells from last to first, the first focusable EditText or
                    // TableFieldView stepper met gets DONE and every other one NEXT, so with three
                    // focusable fields only the rightmost gets DONE. The dummy is a plain View and
                    // is skipped, and both branches leave converted a SelectableRow, so the cast
                    // holds.
                    boolean firstEditable = true;
                    for (int j = tr.getChildCount() - 1; j >= 0; j--) {
                        final View cellCont = tr.getChildAt(j);
                        if (cellCont instanceof ViewGroup) {
                            final ViewGroup cellAndKw = (ViewGroup) cellCont;
                            final View editable = cellAndKw.getChildAt(0);
                            if (editable instanceof EditText) {
                                final EditText editField = (EditText) editable;
                                if(!editField.isFocusable() || !firstEditable) {
                                    ViewStyles.setImeAction(editField, EditorInfo.IME_ACTION_NEXT);
                                } else {
                                    ViewStyles.setImeAction(editField, EditorInfo.IME_ACTION_DONE);
                                    firstEditable = false;
                                }
                            } else if(editable instanceof TableFieldView){
                                // A TableFieldView exposes its input through getStepperEditText;
                                // when that is null the cell is skipped.
                                final AutoCompleteTextView edit = ((TableFieldView)editable).getStepperEditText();
                                if(edit != null) {
                                    if (!edit.isFocusable() || !firstEditable) {
                                        ViewStyles.setImeAction(edit, EditorInfo.IME_ACTION_NEXT);
                                    } else {
                                        ViewStyles.setImeAction(edit, EditorInfo.IME_ACTION_DONE);
                                        firstEditable = false;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Other rows, put IME action next on every field
                    final ViewGroup tr = (SelectableRow) converted;
                    // Other rows set NEXT on plain EditText fields only; TableFieldView steppers
                    // are not touched here.
                    for (int j = tr.getChildCount() - 1; j >= 0; j--) {
                        final View cellCont = tr.getChildAt(j);
                        if (cellCont instanceof ViewGroup) {
                            final ViewGroup cellAndKw = (ViewGroup) cellCont;
                            final View editable = cellAndKw.getChildAt(0);
                            if (editable instanceof EditText) {
                                final EditText editField = (EditText) editable;
                                ViewStyles.setImeAction(editField, EditorInfo.IME_ACTION_NEXT);
                            }
                        }
                    }
                }

                /* Keep selection border */
                if (converted instanceof SelectableRow) {
                    // Tint settings come from the key table, overriding those createRow gave, and
                    // applySelection reapplies the current selected state so the background
                    // updates at once.
                    boolean selectable = keyTable.isSelectable(position);
                    int tag = keyTable.getValue(position);
                    SelectableRow dpx = (SelectableRow) converted;
                    dpx.tintEnabled = selectable;
                    dpx.tintColor = tag;
                    dpx.applySelection(dpx.selected);
                }

                // Clearing first detaches a reused row from this container, so addView does not
                // fail on a view that already has a parent.
                rowHolder.rowContainer.removeAllViews();
                rowHolder.rowContainer.addView(converted);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int idx) {
        // Inflated without attaching, as RecyclerView adds the holder's view itself; all row
        // content is built later in onBindViewHolder.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View contentView = inflater.inflate(R.layout.table_list_row_layout,parent,false);
        return new RowViewHolder(contentView);
    }

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access
    public class RowViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowContainer;

        public RowViewHolder(View el){
            super(el);
            rowContainer = (LinearLayout) el.findViewById(R.id.tableRowLayout);
        }
    }
}
