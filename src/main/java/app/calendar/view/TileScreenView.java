/*
 * Shows a ShapeGroup as tile rows. The constructor only registers TileScreenLayoutListener, which
 * fills in dataModel, layoutConfig, columnWidth and rowContainer on the first layout pass.
 * rebuildRows creates an ItemRowView for each item of a known row type, wraps it with its flags
 * stored as tags, and hands the tiles to rowContainer. rowViews keeps the same rows so their
 * bitmaps can be recycled and single rows rebound. Inserts and removals only mark the screen
 * dirty, and refresh rebuilds later; layout and configuration changes register TileRefreshListener
 * to recompute and rebuild after the next layout. Clicks turn an item into an answer that is sent
 * at once in selection mode or wrapped in a menu item and enqueued otherwise.
 */
package app.calendar.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlaro.client.android.muve.street.app.R;

import java.util.ArrayList;
import java.util.List;

import app.camera3.ClientProxy;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.core.event.view.ItemClickListener;
import app.common.engine.core.content.event.listener.RowListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.layout.style.Insets;
import app.model.element.ShapeGroup;
import app.synevel.screen.DeviceSettings;
import app.synevel.screen.SynevelScreen;
import app.screen.base.ScrollingScreenView;
import app.session.engine.StartupDelegate;
import app.ui.form.group.DismissListener;
import app.ui.input.DisplayUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.row.ImageDetailRowView;
import app.ui.row.ImageTextRowView;
import app.ui.row.ItemRowView;
import app.ui.row.ListItemRowView;
import app.ui.row.GraphRowView;
import app.ui.row.ThumbnailRowView;
import app.ui.row.TileLayout;
import app.ui.row.TrendRowView;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;

/**
 * ViewGroup that renders the element of ShapeGroup.
 *
 * @see ShapeGroup
 */
public class TileScreenView extends ScrollingScreenView implements RowListener, ItemClickListener,
        ActionButtonListener, ScreenEventListener, View.OnClickListener {

    public static final int initialTag = 0;

    /**
     * Model reference
     */
    public ShapeGroup dataModel;

    /**
     * Container for row views
     */
    public TileLayout rowContainer;

    /**
     * User interface parameters
     */
    public Size2 layoutConfig;

    /**
     * The width of each column
     */
    public int columnWidth;

    /**
     * Flag for selection mode
     */
    public boolean selectMode;

    /**
     * Indicates the row views must be regenerated
     */
    public boolean dirty;

    /**
     * Row views
     */
    public List<View> rowViews = new ArrayList<>();

    /**
     * Constructor
     *
     * @param view            {@link View} representing the tile content
     * @param screenGroup     {@link ScreenGroup} holding the tile content
     * @param isFlat          flag passed to the base screen
     * @param ms              synevel screen
     * @param dl              dismiss listener
     * @param sd              startup delegate
     * @param dimension     user interface parameters
     */
    public TileScreenView(View view, ScreenGroup screenGroup, boolean isFlat, SynevelScreen ms, DismissListener dl, StartupDelegate sd, Size2 dimension) {
        super(view, screenGroup, isFlat, ms, dl, sd, false);
        // All model-dependent fields stay unset until the first global layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new TileScreenLayoutListener(this, screenGroup, dimension));
    }

    /**
     * Stores the user interface parameters and rebuilds the rows after the next layout pass
     *
     * @param dimension user interface parameters
     */
    @Override
    public void applyLayout(Size2 dimension) {
        layoutConfig = dimension;
        // The rebuild waits for the next layout pass, so the parent widths used are measured after
        // the change.
        getViewTreeObserver().addOnGlobalLayoutListener(new TileRefreshListener(this));
    }

    /**
     * Walks up the parents until a specific parent is found. Parent is identified by its tag.
     *
     * @return int return MeasuredWidth of parent Row - margins, in case a tag is found. Else return TileScreenView width
     */
    private int getRowLayoutWidth() {
        // Walks up the parents to one tagged "RowLayout". If found, it returns that parent's
        // measured width minus its padding, minus the left and right margins of each ViewGroup
        // child, minus this view's own margins. For example, 1000 minus 20+20 padding minus two
        // children with 10+10 margins gives 920. With no such parent, it returns this view's own
        // measured width.
        View firstParentRow = null;
        try {
            firstParentRow = (View) getParent();
            while (firstParentRow != null) {
                Object o = firstParentRow.getTag(1677721600);
                // Matches only when the tag is a String equal to "RowLayout".
                if (o != null && o.getClass().equals("RowLayout".getClass()) && o.equals("RowLayout")) {
                    break;
                } else {
                    firstParentRow = (View) firstParentRow.getParent();
                }
            }
        } catch (Exception e) {
            // Any failure during the walk, such as a parent that is not a View, falls back to this
            // view's own width.
            Log.e("LOG_TAG", "Exception: " + Log.getStackTraceString(e));
            firstParentRow = null;
        }
        if (firstParentRow != null && firstParentRow instanceof ViewGroup) {
            ViewGroup parentRow = (ViewGroup) firstParentRow;
            int horizontalPadding = parentRow.getPaddingLeft() + parentRow.getPaddingRight();
            int horizontalMargin = 0;
            int i = 0;
            while (i < parentRow.getChildCount()) {
                if (parentRow.getChildAt(i) instanceof ViewGroup) {
                    ViewGroup ll = (ViewGroup) parentRow.getChildAt(i);
                    ViewGroup.LayoutParams llp = ll.getLayoutParams();
                    if (llp != null && llp instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) llp;
                        horizontalMargin += marginLayoutParams.leftMargin + marginLayoutParams.rightMargin;
                    }
                }
                i++;
            }
            // This cast sits outside the try, so this view's params must be MarginLayoutParams or
            // null.
            ViewGroup.MarginLayoutParams thisLlp = (ViewGroup.MarginLayoutParams) getLayoutParams();
            if (thisLlp != null) horizontalMargin += thisLlp.leftMargin + thisLlp.rightMargin;
            return parentRow.getMeasuredWidth() - horizontalPadding - horizontalMargin;
        } else {
            return getMeasuredWidth();
        }
    }

    @Override
    public Object getEventData() {
        return null;
    }

    @Override
    public void release() {
        super.release();
        recycleRowBitmaps();
    }

    @Override
    public void onActionClick() {

    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public void onResumeScreen() {
        // Clears the pending-rebuild flag without rebuilding.
        dirty = false;
    }

    @Override
    public boolean handleBack(boolean fab) {
        return true;
    }

    @Override
    public void onHide() {

    }

    @Override
    public View findItemView(int index) {
        // The index is a child position in rowContainer.
        return rowContainer.getChildAt(index);
    }

    @Override
    public int getItemOffset(View itemView) throws Exception {
        // Adds the parent's top to the item's top; for example, a parent top of 200 and an item
        // top of 40 give 240.
        int top = ((View) itemView.getParent()).getTop();
        int other = itemView.getTop();
        return top + other;
    }

    @Override
    public void refresh() {
        // Rebuilds only if an insert or removal marked the screen dirty; the flag is cleared
        // either way.
        if (dirty) {
            rebuildRows();
        }
        dirty = false;
    }

    /**
     * Frees created bitmaps
     */
    public final void recycleRowBitmaps() {
        // Only ItemRowView rows own bitmaps, and already recycled ones are skipped. Clearing
        // rowViews invalidates updateItemView indices until the next rebuild.
        for (int i = 0; i < rowViews.size(); i++) {
            View rowView = rowViews.get(i);
            if (rowView instanceof ItemRowView) {
                ItemRowView rowViewCopy = (ItemRowView) rowView;
                for (int j = 0; j < rowViewCopy.bitmaps.size(); j++) {
                    Bitmap bitmap = rowViewCopy.bitmaps.get(j);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                rowViewCopy.bitmaps.clear();
            }
        }
        rowViews.clear();
    }

    /**
     * Computes the width of each column based on the user interface parameters
     */
    public final void computeColumnWidth() {
        // Starts from layoutConfig.width minus the inner and outer horizontal insets in pixels.
        // When statusFlag is 2, the result is instead the row layout width divided by 2, or by 3
        // on a landscape phone. Otherwise a landscape screen keeps half the width when its aspect
        // ratio is at least 2, and two thirds when it is below 2; portrait keeps the full width.
        int tableLayoutWidth = getRowLayoutWidth();
        int width = layoutConfig.width;
        Insets outer = dataModel.getOuterInsets();
        Insets inner = dataModel.getInnerInsets();
        int newOuterHorizontal = DisplayUtils.DEFAULT_VALUE;
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = ClientProxy.getInstance().activity;
        // Without an activity the metrics stay zero, and 0 >= 0 then takes the landscape paths.
        if (activity != null) {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        int outerHorizontal = ViewStyles.toPixels(outer.left) + ViewStyles.toPixels(outer.right);
        int innerHorizontal = ViewStyles.toPixels(inner.left) + ViewStyles.toPixels(inner.right);
        width = width - (innerHorizontal + outerHorizontal);
        if (ClientProxy.getInstance().statusFlag == 2) {
            float factor = 2f;
            if (metrics.widthPixels >= metrics.heightPixels) {
                factor = DeviceSettings.isTablet ? 2f : 3f;
            }
            width = (int) (tableLayoutWidth / factor);
        } else if (metrics.widthPixels >= metrics.heightPixels) {
            // Example: 1920 by 1080 gives a ratio of about 1.78, so a width of 1140 becomes 760.
            // With zero metrics the ratio is NaN, which also takes the two-thirds branch.
            float ratio = (float) metrics.widthPixels / metrics.heightPixels;
            if (ratio >= 2f) {
                width = (int) (width / 2f);
            } else {
                width = (int) (width / 3f * 2f);
            }
        }
        columnWidth = width;
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    @Override
    public void insertItem(int index, boolean fixed) {
        markDirty();
    }

    @Override
    public void removeItem(int index, boolean fixed) {
        markDirty();
    }

    /**
     * Populates the row container with row views
     */
    public final void rebuildRows() {
        // Bitmaps are freed and rowViews emptied first, so positions restart at zero.
        recycleRowBitmaps();
        rowContainer.removeAllViews();
        int numRows = dataModel.getItemCount();
        for (int i = 0; i < numRows; i++) {
            ItemRowView rowView;
            // Row type codes 101 to 106 map to row classes; any other code gives null and the item
            // is skipped. A rowViews position equals the item index only while every earlier item
            // had a known type.
            switch (dataModel.getRowType(i)) {
                case 101:
                    rowView = new ThumbnailRowView(dataModel, i, columnWidth, this);
                    break;
                case 102:
                    rowView = new ImageTextRowView(dataModel, i, columnWidth, this);
                    break;
                case 103:
                    rowView = new ImageDetailRowView(dataModel, i, columnWidth, this);
                    break;
                case 104:
                    rowView = new GraphRowView(dataModel, i, columnWidth, this);
                    break;
                case 105:
                    rowView = new TrendRowView(dataModel, i, columnWidth, this);
                    break;
                case 106:
                    rowView = new ListItemRowView(dataModel, i, columnWidth, this);
                    break;
                default:
                    rowView = null;
                    break;
            }
            // Alignment and flags are read for every item, including skipped ones.
            byte horizontalAlign = dataModel.getHorizontalAlign(i);
            byte verticalAlign = dataModel.getVerticalAlign(i);
            boolean editable = dataModel.isEditable(i);
            boolean selectable = dataModel.isSelectable(i);
            if (rowView != null) {
                // wraps the row view and keeps its state and alignment as tags
                LinearLayout itemLayout = new LinearLayout(rowContainer.getContext());
                itemLayout.setContentDescription("ViewLayout");
                itemLayout.setGravity(Gravity.TOP);
                itemLayout.setOrientation(LinearLayout.VERTICAL);
                itemLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                itemLayout.addView(rowView);
                // The flags go onto the wrapper under fixed integer keys, not onto the row view
                // itself.
                itemLayout.setTag(100663296, Boolean.valueOf(selectable));
                itemLayout.setTag(117440512, Boolean.valueOf(editable));
                itemLayout.setTag(134217728, Byte.valueOf(horizontalAlign));
                itemLayout.setTag(150994944, Byte.valueOf(verticalAlign));
                rowContainer.tiles.add(itemLayout);
                rowViews.add(rowView);
            }
        }
        // Passed the column width and this screen only after all tiles have been collected.
        rowContainer.setSource(columnWidth, this);
    }

    /**
     * Force update a specific row
     *
     * @param i row index
     */
    @Override
    public void updateItemView(int i) {
        // Skipped while a rebuild is pending; otherwise the row is rebound to the current model
        // and column width. A position outside rowViews throws.
        if (!dirty) {
            View view = rowViews.get(i);
            ShapeGroup dataModel = this.dataModel;
            int columnWidth = this.columnWidth;
            if (view != null && view instanceof ItemRowView) {
                ItemRowView row = (ItemRowView) view;
                row.bind(dataModel, i, columnWidth);
            }
        }
    }

    /**
     * Generates and enqueues the answer or menu triggered by the row selection
     *
     * @param view clicked view
     */
    @Override
    public void onClick(View view) {
        // Only views carrying tag_view_index respond. In selection mode the answer goes out at
        // once with the group's answer index; otherwise it is wrapped in a menu item of the item's
        // menu type and enqueued.
        if (view != null && (view.getTag(R.id.tag_view_index) != null)) {
            int itemIndex = (int) view.getTag(R.id.tag_view_index);
            AnswerResponse answer = new AnswerResponse(dataModel.getItemKey(itemIndex), dataModel.getItemId(itemIndex), dataModel.getItemValue(itemIndex));
            if (selectMode) {
                listener.sendAnswerResponse(answer, dataModel.getAnswerIndex());
            } else {
                listener.enqueue(createMenuItem(dataModel.getMenuType(itemIndex), answer));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can change widths, so the column width and rows are redone after
        // the next layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new TileRefreshListener(this));
    }
}
