/*
 * Feeds a `GridView`'s rows to a `RecyclerView`, showing them in the order given by
 * `RowSorter.visibleRows`, which maps each adapter position to a data index. Every holder wraps a
 * `LinearLayout` that holds one `SelectableRow`. On bind, a fresh row is built, or the cells of
 * the previous row are updated in place, replaced, or rebuilt depending on tags stored on each
 * cell. Each bound row is tagged with a `DataPosition`. The holder's click handler reads that tag
 * and reports the matching item through the `TableView` that must be stored in `listener`.
 */
package app.table.rows;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dataaccess.model.AnswerStore;
import app.dataaccess.model.ItemSettings;
import app.dataaccess.model.PreparedQuestionSynevel;
import app.label.DateLabelHelper;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.view.GridView;
import app.list.sort.RowSorter;
import app.session.engine.StartupDelegate;
import app.table.dialogs.DataPosition;
import app.table.dialogs.SelectableRow;
import app.ui.field.LabelView;
import app.ui.input.DisplayUtils;
import app.ui.input.ViewStyles;
import app.ui.link.LinkTextView;
import app.ui.edittext.ValidatedEditText;
import app.ui.widget.TextSizes;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

/**
 * Adapter for table row.
 */
public class TableAdapter extends RecyclerView.Adapter<TableAdapter.RowViewHolder> {
    public final Context context;
    public final StartupDelegate dataSource;
    public final GridView table;
    public final RowSorter rows;
    public final TableView presenter;
    /**
     * `columnCount` is read from `table.getRowHeight()` and bounds every column loop. `theme`
     * holds the metrics theme colour given to each new `SelectableRow`.
     */
    public final int columnCount, theme;
    /**
     * Columns whose width is not positive get no cell view, so a cell's child index in a row can
     * be lower than its column index.
     */
    public int[] columnWidths;
    /**
     * One dp converted to pixels, used as the top, right and bottom margin of every cell.
     */
    public final int margin;
    /**
     * Null until set from outside; the row click handler casts it to `TableView`, so it must hold
     * one before rows are tapped.
     */
    public RowClickListener listener = null;

    public TableAdapter(Context context, final GridView table, final RowSorter rows, final TableView presenter, int[] columnWidths, StartupDelegate dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        this.table = table;
        this.columnCount = table.getRowHeight();
        this.rows = rows;
        ViewStyles.createFilledRoundRect(table.getMetrics().getThemeColor());
        this.theme = table.getMetrics().getThemeColor();
        this.presenter = presenter;
        this.columnWidths = columnWidths;
        this.margin = (int)DisplayUtils.dpToPx(1.0f);
    }

    @Override
    public int getItemCount() {
        // Only visible rows are counted, so filtered-out data rows never get a position.
        return rows.visibleRows.length;
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        // `v` is the `SelectableRow` left from this holder's previous bind, or null for a newly
        // created holder.
        View v = null;
        LinearLayout rowLayout = holder.rowLayout;
        if (rowLayout.getChildCount() > 0){
            v = rowLayout.getChildAt(0);
        }
        Log.i("movii", "convertView = " + v);
        // Converts position to data index; for example, with `visibleRows = {4, 0, 2}` position 1
        // binds data row 0.
        final int dataIndex = rows.visibleRows[position];
        final AnswerStore answerStore = table.getCellStyle(dataIndex);
        final int synevelMargin = margin;

        // A fresh holder gets a new row with one cell per positive-width column.
        if (v == null){
            SelectableRow row = new SelectableRow(context, false, theme, false, -1, true);
            v = row;

            for (int synevelIndex = 0; synevelIndex < columnCount; synevelIndex++){
                PreparedQuestionSynevel synevel = table.getCellRenderer(synevelIndex);
                int width = columnWidths[synevelIndex];
                if (width > 0){
                    View view = ViewFactory.createCellView(this.context, table, answerStore, synevel);
                    view.setClickable(false);    view.setFocusable(false);    view.setFocusableInTouchMode(false);
                    // Width 0 plus weight makes the cells share the row in proportion to
                    // `columnWidths`; widths 100 and 50 give two thirds and one third.
                    TableRow.LayoutParams ll = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, width);
                    ll.setMargins(0, synevelMargin, synevelMargin, synevelMargin);
                    view.setLayoutParams(ll);
                    row.addView(view);
                }
            }
        } else {
            SelectableRow row = (SelectableRow)v;
            // synevelIndex counts only columns with a positive width and is the cell's child index
            // in the row.
            int synevelIndex = 0;
            // `i` walks all columns, while `synevelIndex` advances only for cells that actually
            // exist.
            for (int i = 0; i < columnCount; i++){
                PreparedQuestionSynevel synevel = table.getCellRenderer(i);
                ItemSettings settings = synevel.synevelState;
                int width = columnWidths[i];
                if (width > 0) {
                    View view;
                    byte constraintValue;
                    View cell = row.getChildAt(synevelIndex);
                    Boolean empty         = (Boolean)cell.getTag(R.id.tag_empty_cell);
                    Boolean highlighted   = (Boolean)cell.getTag(R.id.tag_highlighted_item);
                    Boolean cellIsValid   = (Boolean)cell.getTag(R.id.tag_field_valid);
                    Boolean cellHasFocus  = (Boolean)cell.getTag(R.id.tag_field_focused);

                    // Cells tagged as empty, highlighted, invalid or focused are always rebuilt; a
                    // tag that is absent counts as false.
                    if ((empty != null && empty)||(highlighted != null && highlighted)
                            ||(cellIsValid != null && !cellIsValid)||(cellHasFocus != null && cellHasFocus)){
                        view = ViewFactory.createCellView(context, this.table, answerStore, synevel);
                        TableRow.LayoutParams ll = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, width);
                        ll.setMargins(0, synevelMargin, synevelMargin, synevelMargin);
                        view.setLayoutParams(ll);
                    }else if ((constraintValue = (Byte)cell.getTag(R.id.tag_constraint)) == settings.synevelKind){
                        // If new field kind equals old field then we can modify value and style in place.
                        final Context context = this.context;
                        final GridView table = this.table;
                        // kind equals type here, because this branch runs only when the cell's
                        // tag_constraint matches the column's synevelKind.
                        final byte kind = constraintValue;
                        final Orientation orientation = table.getOrientation();
                        final byte colorIndex = settings.colorIndex;
                        answerStore.getRawAnswer(settings.label);
                        final byte type = settings.synevelKind;
                        final boolean visible = settings.visible;
                        final Metrics metrics = table.getMetrics();

                        switch(type){
                            case 12:{
                                final ImageView imageView;
                                final LinearLayout internalLayout;
                                if (kind == 12){
                                    internalLayout = (LinearLayout)cell;
                                    imageView = (ImageView)internalLayout.getChildAt(0);
                                }else{
                                    internalLayout = new LinearLayout(context);
                                    imageView = new ImageView(context);
                                    internalLayout.addView(imageView);
                                }
                                // try to access bitmap.
                                Bitmap b = null;
                                // Any exception from the lookup or the cast leaves `b` null, which
                                // clears the image.
                                try{
                                    b = (Bitmap) answerStore.getIntegerAnswer(settings.label);
                                }catch(Exception ex){
                                    // no bitmap, b stays null.
                                }
                                imageView.setImageBitmap(b);

                                internalLayout.setFocusable(false);
                                // 0 = left, 1 = right, 2 = center
                                switch (colorIndex) {
                                    case 2:
                                        internalLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                                        break;
                                    case 1:
                                        internalLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                                        break;
                                    case 0:
                                    default:
                                        internalLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                }
                                view = internalLayout;
                            }
                            break;
                            default:{
                                final LinkTextView text;
                                // These kinds are already `LinkTextView` cells and are reused; any
                                // other kind gets a new text view with the medium minimum height.
                                if (kind == 8 ||
                                        kind == 15 ||
                                        kind == 16 ||
                                        kind == 36 ||
                                        kind == 25 ||
                                        kind == 26 ||
                                        kind == 27){
                                    text = (LinkTextView)cell;
                                }else{
                                    text = new LinkTextView(context);
                                    text.setMinimumHeight(TextSizes.mediumTextHeight);
                                }
                                ViewStyles.styleText(text, orientation, colorIndex, orientation.color);
                                // The displayed text comes from `DateLabelHelper`, using the
                                // column settings, the kind and `sortOrder`.
                                text.setText(DateLabelHelper.getDateLabelValue(answerStore, settings, type, null, settings.sortOrder));
                                // Columns whose settings are not visible are cut to one ellipsized
                                // line.
                                if (!visible){
                                    text.setLines(1);    
                                    text.setEllipsize(TextUtils.TruncateAt.END);
                                }

                                int padding = (int)DisplayUtils.dpToPx(5f);
                                text.setPadding(padding, text.getPaddingTop(), padding, text.getPaddingBottom());

                                view = text;
                            }
                            break;
                            case 19:{
                                final LabelView label;
                                if (kind == 19){
                                    label = (LabelView)cell;
                                    view = label;
                                }else{
                                    label = new LabelView(context);
                                    view = label;
                                    label.setMinimumHeight(TextSizes.mediumTextHeight);
                                }
                                // `init` repopulates the label, whether it is reused or new, from
                                // the answer value for this column.
                                label.init(context, orientation, colorIndex, answerStore.createSynevel(settings.label), metrics);
                                if (!visible){
                                    label.getTextItemTextView().setHorizontallyScrolling(true);
                                    label.getTextItemTextView().setLines(1);    
                                    label.getTextItemTextView().setEllipsize(TextUtils.TruncateAt.END);
                                }
                            }
                            break;
                        }
                        // State flags are reapplied for the column's kind whether the view was
                        // reused or created.
                        ViewFactory.setViewState(view, false, false, true, settings.synevelKind);
                        // Non-editable text views get some padding at start/end.
                        if((view instanceof TextView) && !(view instanceof EditText) ) {
                            TextView etText = (TextView)view;
                            int padding = (int)DisplayUtils.dpToPx(5f);
                            etText.setPadding(padding, etText.getPaddingTop(), padding, etText.getPaddingBottom());
                        }
                        // Pending messages left over from the previous binding are cancelled on
                        // validated edit texts.
                        if (view instanceof ValidatedEditText){
                            ValidatedEditText valEditText = (ValidatedEditText)view;
                            valEditText.cancelPendingMessages();
                        }
                    }else{
                        // If new field kind not equals old field then we have to create a new view and replace old one.
                        view = ViewFactory.createCellView(context, this.table, answerStore, synevel);
                        TableRow.LayoutParams ll = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, width);
                        ll.setMargins(0, synevelMargin, synevelMargin, synevelMargin);
                        view.setLayoutParams(ll);
                    }

                    // Cells never take clicks or focus, so taps reach the row layout's click
                    // listener.
                    view.setClickable(false);    view.setFocusable(false);    view.setFocusableInTouchMode(false);
                    // A view is swapped only when a different object resulted; cells updated in
                    // place keep their position.
                    if (!cell.equals(view)){
                        row.removeViewAt(synevelIndex);
                        row.addView(view, synevelIndex);
                    }
                    synevelIndex++;
                }
            }
        }
        // Records both the data index and the adapter position; the click handler reads
        // `dataIndex` from this tag.
        DataPosition position1 = new DataPosition(dataIndex, position);
        v.setTag(position1);
        // Clears the holder's layout before adding `v`, so it always holds exactly one child,
        // which `onBindViewHolder` and the click handler both rely on.
        rowLayout.removeAllViews();
        rowLayout.addView(v);
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with `attachToRoot` false, as `RecyclerView` attaches item views itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.table_list_row_layout, parent, false);
        return new RowViewHolder(itemView);
    }

    public class RowViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rowLayout;

        public RowViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.tableRowLayout);
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout layout = (LinearLayout)v;
                    // Nothing is reported if no row has been bound into the layout yet.
                    if (layout.getChildCount() > 0) {
                        RowClickListener rowClickListener = listener;
                        View child = layout.getChildAt(0);
                        // The listener must be the `TableView`, because its `itemListener` and
                        // `tableData` are used directly.
                        TableView tableView = (TableView) rowClickListener;
                        if (child instanceof SelectableRow) {
                            SelectableRow row = (SelectableRow) child;
                            row.applySelection(true);
                            int dataIndex = ((DataPosition) row.getTag()).dataIndex;
                            // The row's id and the data item at the tagged index, fetched through
                            // `getItem2`, are passed to the item listener.
                            tableView.itemListener.onItemClick(row.getId(), tableView.tableData.getItem2(dataIndex));
                        }
                    }
                }
            });
            // The background is transparent normally and uses the theme colour in the selected or
            // pressed states defined by the factory.
            StateListDrawable selectable = ViewFactory.createStateDrawable(
                    R.color.transparent, table.getMetrics().getThemeColor(), true);
            rowLayout.setBackground(selectable);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so any holder may be reused for any position, and binding
        // must handle both fresh and reused rows.
        return 0;
    }

    public interface RowClickListener {
    }
}
