package app.ui.row;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * a grid like structure where tile views are placed either horizontally or vertically
 * <p/>
 * use to justify tiles in a container to fill all available width or height
 */
public class TileLayout extends LinearLayout {

    public List<View> tiles = new ArrayList<View>();
    public boolean horizontal = false;
    // next available grid cell
    public int rowEnd = 0;
    public int columnEnd = 0;
    public int rowStart = 0;
    public int columnStart = 0;
    public List<Point> occupiedCells = new ArrayList<Point>();
    public int gridRows;
    public int gridColumns;
    public int unitSize;
    public LinearLayout rowContainer;
    public int anchorIndex = -1;
    public View anchorView;

    public TileLayout(final Context context) {
        super(context);
        horizontal = false;
        rowContainer = new LinearLayout(getContext());
        setOrientation(VERTICAL);
    }

    /**
     * instantiate GridLayout container, grid rows and columns based on anchor view size
     *
     * @param anchorView use width to calculate how wide the layout is
     */
    public static void layoutTiles(TileLayout self, View anchorView) {
        // grid columns based on anchor view width relative to the unit size
        int measuredWidth = anchorView.getMeasuredWidth();
        // An anchor narrower than one unit is treated as exactly one unit wide, so the grid never
        // has fewer than 12 columns. For example, width 1080 with unitSize 360 gives 3 units,
        // which is 36 columns.
        boolean fillsHorizontal = self.unitSize <= measuredWidth;
        if (!fillsHorizontal) {
            measuredWidth = self.unitSize;
        }
        // 12 columns per unit width
        self.gridColumns = (int) (((float) measuredWidth / ((float) self.unitSize)) * 4f * 3f);
        self.gridRows = 300;
        // Tiles must leave the previous pass's grids first, because a view that still has a parent
        // can't be added to the new grid.
        self.clearRowContainers();
        self.occupiedCells.clear();
        // Uses the super call so the tiles list survives the reset.
        self.removeAllViewsDirect();
        self.rowContainer.removeAllViews();
        // All cursors restart at the origin and any earlier anchor is forgotten.
        self.anchorIndex = -1;
        self.rowStart = 0;
        self.rowEnd = 0;
        self.columnEnd = 0;
        self.columnStart = 0;
        // first row
        GridLayout gridLayout = self.getGridLayout();
        self.rowContainer.addView(gridLayout);
        self.addViewDirect(self.rowContainer);
        for (int i = 0; i < self.tiles.size(); i++) {
            View child = self.tiles.get(i);
            // placement flags and size ratios are stored in the child's tags
            boolean leading = (Boolean) child.getTag(117440512);
            boolean trailing = (Boolean) child.getTag(100663296);
            byte widthRatio = (byte) child.getTag(134217728);
            byte heightRatio = (byte) child.getTag(150994944);
            double horizontalSpanDecimal = self.spanFraction(widthRatio);
            double verticalSpanDecimal = self.spanFraction(heightRatio);
            // Spans are in grid cells. Ratios 0 to 4 give 3, 4, 6, 8 and 9 cells, and any other
            // ratio gives the full 12, which is one unit width whatever the column count.
            int horizontalSpan = (int) (horizontalSpanDecimal * 12.0);
            int verticalSpan = (int) (verticalSpanDecimal * 12.0);
            // The last tile that is both leading and trailing becomes the restart point after a
            // failed placement.
            if (trailing && leading) {
                self.anchorIndex = i;
            }
            // A leading tile searches from the column after the widest placed tile and from the
            // top row. rowStart holds the starting column and columnStart the starting row, as
            // they are passed to canPlace.
            if (leading) {
                self.rowStart = self.columnEnd;
                self.rowEnd = 0;
                self.columnStart = 0;
            }
            // A trailing tile searches below the lowest placed tile. In vertical mode it also
            // starts from the first column.
            if (trailing) {
                self.columnStart = self.rowEnd;
                if (!self.horizontal) {
                    self.columnEnd = 0;
                    self.rowStart = 0;
                }
            }
            // Point x is the grid row and y is the grid column. The loop variables named column
            // walk rows, and those named row walk columns.
            Point solution = null;
            // Horizontal mode fills column by column, taking the topmost free row in the leftmost
            // column that fits. Vertical mode fills row by row instead.
            if (self.horizontal) {
                for (int column = self.columnStart; column <= self.gridRows - verticalSpan; ++column) {
                    for (int row = self.rowStart; row <= self.gridColumns - horizontalSpan; ++row) {
                        if (self.canPlace(verticalSpan, horizontalSpan, column, row)) {
                            solution = new Point(column, row);
                            break;
                        }
                    }
                    if (solution != null) {
                        break;
                    }
                }
            } else {
                for (int row = self.rowStart; row <= self.gridColumns - horizontalSpan; ++row) {
                    for (int column = self.columnStart; column <= self.gridRows - verticalSpan; ++column) {
                        if (self.canPlace(verticalSpan, horizontalSpan, column, row)) {
                            solution = new Point(column, row);
                            break;
                        }
                    }
                    if (solution != null) {
                        break;
                    }
                }
            }
            if (solution != null) {
                int x = solution.x;
                int y = solution.y;
                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.rowSpec = GridLayout.spec(x, verticalSpan);
                layoutParams.columnSpec = GridLayout.spec(y, horizontalSpan);
                // mark all cells from the first row down to the placed view as occupied
                for (int occX = 0; occX < x + verticalSpan; occX++) {
                    for (int occY = y; occY < y + horizontalSpan; occY++) {
                        Point occ = new Point(occX, occY);
                        if (!self.occupiedCells.contains(occ)) {
                            self.occupiedCells.add(occ);
                        }
                    }
                }
                // rowEnd is the row just below the lowest tile so far.
                if (x + verticalSpan > self.rowEnd) {
                    self.rowEnd = x + verticalSpan;
                }
                if (y + horizontalSpan > self.columnEnd) {
                    // A tile reaching the last column wraps the column cursor back to 0.
                    if (y + horizontalSpan >= self.gridColumns) {
                        self.columnEnd = 0;
                    } else {
                        self.columnEnd = y + horizontalSpan;
                    }
                }
                child.setLayoutParams(layoutParams);
                gridLayout.addView(child);
                // Stores the placed cell and both spans on the tile for later readers.
                child.setTag(50331648, solution);
                child.setTag(67108864, verticalSpan);
                child.setTag(83886080, horizontalSpan);
            } else {
                // A tile that fits nowhere is retried only in horizontal mode. In vertical mode it
                // is left out of the grid.
                if (self.horizontal) {
                    // Requires anchorIndex > 0, so an anchor at index 0 never triggers this
                    // restart.
                    if (!leading && self.anchorIndex > 0) {
                        // remove the views placed from the anchor on and restart from the anchor
                        int toIndex = i - 1;
                        // Detaches the tiles from anchorIndex up to the failed tile from their
                        // grids. Setting i to anchorIndex - 1 makes the loop's increment resume
                        // at the anchor tile.
                        for (int j = toIndex; j >= self.anchorIndex; j--) {
                            View placed = self.tiles.get(j);
                            if (placed.getParent() instanceof ViewGroup) {
                                ((ViewGroup) placed.getParent()).removeView(placed);
                            }
                        }
                        // occupancy is rebuilt from the tiles still in the current grid
                        self.occupiedCells.clear();
                        for (int j = 0; j < self.anchorIndex; j++) {
                            View kept = self.tiles.get(j);
                            if (kept.getParent() == gridLayout) {
                                self.markOccupied((Point) kept.getTag(50331648), (Integer) kept.getTag(67108864), (Integer) kept.getTag(83886080));
                            }
                        }
                        i = self.anchorIndex - 1;
                    } else {
                        // retry the same view
                        i--;
                    }
                    // A trailing tile, or a tile retried without an anchor restart whose search
                    // already began at the origin, opens a new grid in its own row container with
                    // empty occupancy, and the retried tile is placed against that grid.
                    if (trailing || (leading || self.anchorIndex <= 0) && self.rowStart == 0 && self.columnStart == 0) {
                        // start a new grid row
                        self.occupiedCells.clear();
                        gridLayout = new GridLayout(self.getContext());
                        gridLayout.setRowCount(self.gridRows);
                        gridLayout.setColumnCount(self.gridColumns);
                        gridLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        self.rowContainer = new LinearLayout(self.getContext());
                        self.addViewDirect(self.rowContainer);
                        self.rowContainer.addView(gridLayout);
                        self.columnStart = self.rowEnd;
                    }
                    // The retried tile searches from the origin again.
                    self.rowEnd = 0;
                    self.columnEnd = 0;
                    self.columnStart = 0;
                    self.rowStart = 0;
                }
            }

        }
        Log.i("examplepay", "calculated");
    }

    private GridLayout getGridLayout() {
        GridLayout gridLayout = new GridLayout(getContext());
        gridLayout.setContentDescription("TileLayout");
        gridLayout.setRowCount(gridRows);
        gridLayout.setColumnCount(gridColumns);
        gridLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return gridLayout;
    }

    /**
     * whether none of the cells covered by the span is occupied
     */
    public final boolean canPlace(int verticalSpan, int horizontalSpan, int row, int column) {
        // row and column give the top-left cell. Bounds aren't checked here, because the callers'
        // loop limits keep the span inside the grid. A zero span always passes.
        for (int x = 0; x < verticalSpan; ++x) {
            for (int y = 0; y < horizontalSpan; ++y) {
                Point gapped = new Point(row + x, column + y);
                if (occupiedCells.contains(gapped)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Layout is deferred until the anchor has been laid out, because layoutTiles needs its
     * measured width. With a null view nothing is recalculated.
     */
    public void setSource(int unitSize, View view) {
        this.unitSize = unitSize;
        anchorView = view;
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // recalculate tiles layout when layout measured
                    if (getViewTreeObserver().isAlive()) {
                        // The listener is removed before layoutTiles runs, so the hierarchy
                        // changes it makes don't fire it again. Each setSource call lays out once.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    layoutTiles(TileLayout.this, view);
                }
            });
            requestLayout();
        }
    }

    /**
     * remove parentage from views if parent set
     */
    public final void clearRowContainers() {
        // Empties whole GridLayout parents, which also detaches the other tiles in the same grid.
        // Tiles under other parent types stay attached.
        for (int i = 0; i < tiles.size(); i++) {
            View child = tiles.get(i);
            ViewParent viewParent = child.getParent();
            if (!(viewParent == null) && viewParent instanceof ViewGroup) {
                ViewGroup p = (ViewGroup) viewParent;
                if (p instanceof GridLayout) {
                    p.removeAllViews();
                }
            }
        }
    }

    @Override
    public void removeAllViews() {
        // Unlike the plain LinearLayout call, this also forgets every tile.
        clearRowContainers();
        tiles.clear();
        super.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        // Only tiles are removed, and any other view is ignored. The remaining tiles are laid out
        // again.
        if (tiles.contains(view)) {
            clearRowContainers();
            tiles.remove(view);
            setSource(unitSize, anchorView);
        }
    }

    @Override
    public void removeViewAt(int index) {
        // index refers to the tiles list, not to the child views. An index past the end is
        // ignored.
        if (tiles.size() > index) {
            clearRowContainers();
            tiles.remove(index);
            setSource(unitSize, anchorView);
        }
    }

    /**
     * Takes effect on the next layoutTiles pass.
     */
    public void setHorizontalStyle(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * fraction of the full span for a size ratio
     */
    public final double spanFraction(byte ratio) {
        // Ratio codes map to fractions of one unit width. Any code above 4 or below 0 means the
        // whole unit.
        switch (ratio) {
            case 0:
                return 0.25;
            case 1:
                return 1d / 3;
            case 2:
                return 0.5;
            case 3:
                return 2d / 3;
            case 4:
                return 0.75;
            default:
                return 1;
        }
    }

    // bypasses the overridden removeAllViews, which would also clear the tiles
    private void removeAllViewsDirect() {
        super.removeAllViews();
    }

    private void addViewDirect(View view) {
        super.addView(view);
    }

    private void markOccupied(Point at, int verticalSpan, int horizontalSpan) {
        for (int occX = 0; occX < at.x + verticalSpan; occX++) {
            for (int occY = at.y; occY < at.y + horizontalSpan; occY++) {
                Point occ = new Point(occX, occY);
                if (!occupiedCells.contains(occ)) {
                    occupiedCells.add(occ);
                }
            }
        }
    }
}
