/*
 * Builds a grid screen from the SegmentSet that the controller reports, with one BaseScreen cell
 * for each ScreenGroup. onResponse sets up the header and footer bars, then lays the cells out in
 * one of four arrangements, chosen by isFinal and isActive. It stores each cell by group index in
 * cells and in build order in cellList, and hands each one to layoutHelper and focusHelper as it
 * is made. setSynevelData later resizes the same views through the stored columnLayouts, rowCells
 * and rowLayouts, so it relies on onResponse having run. Keys, hotkeys and footer buttons all lead
 * to sendAnswer or sendAbort, which carry an array holding each cell's event data.
 */
package app.synevel.screen;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.ssl.dialog.FocusHelper;
import app.ssl.dialog.LayoutHelper;
import app.ssl.dialog.ScreenLifecycle;
import app.screen.base.BaseScreen;
import app.screen.base.ContentViewFactory;
import app.screen.base.SimpleScreen;
import app.calendar.view.FullTextScreenView;
import app.calendar.view.MultiTextScreenView;
import app.camera3.ClientProxy;
import app.ui.widget.WidgetDimens;
import app.ui.form.group.DismissListener;
import app.ui.form.group.KeyHandler;
import app.ui.form.group.Selectable;
import app.ui.form.group.WrappingLinearLayout;
import app.ui.titlebar.api.NavigationListener;
import app.sidebar.SidebarListener;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;

import image.header.StringUtils2;

import app.controller.event.HotkeyEventData;
import app.wire.survey.ScreenGroup;
import survey.screen.ScreenData;
import app.model.segment.Segment;
import app.model.segment.SegmentSet;
import core.model.request.GroupRequest;
import app.controller.event.action.ActionRequest;
import core.model.request.listener.ActionListener;
import core.model.request.listener.InputListener;
import app.core.event.view.ActionView;
import app.layout.style.Settings2;
import app.session.engine.Payload;
import app.session.engine.SessionController;
import app.controller.event.SyncEventHandler;
import app.session.engine.RequestConfig;
import app.session.engine.SimplePayload;
import app.session.engine.StartupDelegate;

import image.header.view.ViewFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The screen implements Payload itself, so getAnswer can return this and the answer's value comes
 * from getValue.
 */
public class ComplexGridScreen extends AbstractScreen implements Payload, KeyHandler, Selectable,
        NavigationListener, DismissListener, InputListener, ActionListener, ScreenLifecycle, SynevelScreen {

    /**
     * Kept so that each cell the factory creates receives the same request config as the screen.
     */
    public final RequestConfig config;
    public final Size2 size;
    /**
     * Null until onResponse assigns it. Nearly every method below reads it, so calling them before
     * the first response throws a NullPointerException.
     */
    public SegmentSet segments;
    /**
     * One column layout per row entry, filled only in the two active branches of onResponse.
     * setSynevelData reads it only when isActive is true.
     */
    public LinearLayout[] columnLayouts;
    public LayoutHelper layoutHelper;
    /**
     * Indexed as [row][segment position][group position]. It is sized from whole-set totals, so
     * any position in any row fits. Entries are set only in the final, non-active branch, and
     * setSynevelData skips entries that are null.
     */
    public View[][][] rowCells;
    /**
     * Allocated and filled only in the non-final, non-active branch, and stays null otherwise,
     * which setSynevelData tests. It is created as a LinearLayout array, so only LinearLayouts can
     * be stored in it.
     */
    public View[][][] rowLayouts;
    /**
     * Indexed by ScreenGroup.getIndex() and sized by the set's getCount(). checkCompletion throws
     * if any slot is still null after the build.
     */
    public BaseScreen[] cells;
    public FocusHelper focusHelper;
    /**
     * Appended as the last child of the screen layout and kept non-focusable. A matched hotkey
     * makes it focusable and focuses it before sendAbort, which draws focus away from the cells.
     */
    public LinearLayout focusSink;
    /**
     * False while onResponse builds the cells and true afterwards. onItemChanged and
     * onNavigationViewsChanged ignore calls while it is false, so they never refresh helpers
     * against a half-filled cells array.
     */
    public boolean built;
    /**
     * Holds cells in build order rather than by index. Only isComplete walks it.
     */
    public List<BaseScreen> cellList = new ArrayList<>();

    public ComplexGridScreen(Size2 size, int layoutId, RequestConfig config, StartupDelegate sessionlet, ContentViewFactory contentViewFactory, SidebarListener sidebarListener) {
        super(layoutId, config, sessionlet, contentViewFactory, sidebarListener);
        this.config = config;
        this.size = size;
        // The focus helper exists from construction, while segments stays null until onResponse.
        this.focusHelper = new FocusHelper(this);
        Log.i("movii", "SynevelComplexGridScreen");
    }

    @Override
    public void clearCellFocus() {
        // Only FullTextScreenView and MultiTextScreenView cells get clearFocus. Cells of any other
        // type keep their focus.
        int length = this.cells.length;

        for (int i = 0; i < length; ++i) {
            BaseScreen cell = this.cells[i];

            if (cell instanceof FullTextScreenView) {
                FullTextScreenView eventMultiTexts1 = (FullTextScreenView) cell;

                eventMultiTexts1.clearFocus();
            } else if (cell instanceof MultiTextScreenView) {
                MultiTextScreenView eventFullText2 = (MultiTextScreenView) cell;

                eventFullText2.clearFocus();
            }
        }

    }

    @Override
    public void updateFooterBar() {
        // The footer's action menu is filled from the hidden split, while updateHeaderBarData uses
        // the visible split. This screen is registered for both menu items and hotkeys.
        this.footerBar.populateActionMenu(this.segments.getHiddenSplit(), this.segments.getStyle(), this.segments.getMetrics(), this.segments.getMenuOptions(), this.segments.getFooter());
        this.footerBar.setActionMenuItemListener(this);
        this.footerBar.setHotkeyListener(this);
    }

    @Override
    public void updateFooterVisibility() {
        this.footerBar.setFooterbarVisible(this.segments.isFooterVisible());
    }

    @Override
    public boolean handleKey(int keyCode, KeyEvent event) {
        // Key handling from outside goes through the same switch as onKeyDown.
        return this.onKeyDown(keyCode, event);
    }

    @Override
    public void updateHeader() {
        // After the base class updates the header, every cell is told it is hidden and the soft
        // keyboard is closed.
        super.updateHeader();

        for (int i = 0; i < this.cells.length; ++i) {
            this.cells[i].onHide();
        }

        KeyboardUtils.hideKeyboard(this.view);
    }

    @Override
    public void onResponse(SyncEventHandler screens) {
        // Runs before the cast, so a report of the wrong type fails with the RuntimeException
        // naming its class rather than with a ClassCastException.
        this.checkResult(screens);
        this.segments = (SegmentSet) screens;
        this.cancelable = this.segments.isCancelable();
        this.segments.getMetrics();
        Settings2 settings = this.segments.getStyle();

        // headerBar has to be found before updateHeaderBar, which sets the title on it.
        this.headerBar = (HeaderBar) this.view.findViewById(R.id.SynevelScreenHeaderBar);
        this.updateHeaderBar();
        this.updateHeaderBarData();
        // footerBar is assigned inside this call's argument, and every footer call after it relies
        // on that assignment.
        ViewStyles.styleFooterBar((this.footerBar = findView(R.id.SynevelScreenFooterBar, FooterBar.class)), this.segments);
        footerBar.setNavigationListener(this);
        // The Back label goes on the right button only when the set is cancelable. The OK label on
        // the left button is set in every case.
        if (this.cancelable) {
            footerBar.setFooterRightButton(this.segments.getBackLabel(), settings.setTouchable(false), settings.setTouchable(true));
        }

        footerBar.setFooterLeftButton(this.segments.getOkLabel(), settings.setAnimated(false), settings.setAnimated(true));
        this.updateFooterBar();
        LinearLayout screenLayout = this.findView(R.id.SynevelScreen, LinearLayout.class);
        boolean screenView = true;
        screenLayout.setTag(R.id.tag_synevel_screen_view, screenView);
        // flex takes the first focus and goes in at index 1. focusSink is appended at the end.
        // content is later inserted at index 1 too, which moves flex to index 2, so the order
        // becomes header, content, flex, …, focusSink.
        LinearLayout flex = ViewFactory.createFocusLayout();

        flex.requestFocus();
        screenLayout.addView(flex, 1);
        this.focusSink = ViewFactory.createFocusLayout();
        this.focusSink.setFocusable(false);
        screenLayout.addView(this.focusSink);
        // These two flags choose the layout. final and active give scrolling fixed-width columns.
        // final alone gives scrolling rows of fixed-width cells. active alone gives columns that
        // fill the screen. Neither gives rows with weighted heights.
        boolean isFinal = this.segments.isFinal();
        boolean active = this.segments.isActive();
        int columns = this.segments.getCount();

        // A new LayoutHelper is made for each response. Each cell is registered with it under the
        // index of its row or column.
        this.layoutHelper = new LayoutHelper(this, active, screenView);
        // Every group index must lie from 0 to getCount() - 1. A larger index throws
        // ArrayIndexOutOfBoundsException when its cell is stored.
        this.cells = new BaseScreen[columns];
        LinearLayout content = new LinearLayout(this.getContext2());
        content.setContentDescription("ComplexGridContent");
        content.setOrientation(LinearLayout.VERTICAL);
        // Width matches the parent, and height 0 with weight 1 lets the content take whatever
        // height its siblings leave.
        content.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0F));
        screenLayout.addView(content, 1);
        this.built = false;
        int e;

        LinearLayout columns1;
        ScrollView scrollView;
        Segment[] segs;
        ScreenGroup[] uiCell;
        BaseScreen ui;

        if (isFinal) {
            if (active) {
                scrollView = ViewFactory.inflateScreenLayout(this.segments);
                scrollView.setContentDescription("complexScreenMainScrollView");
                content.addView(scrollView);
                columns1 = scrollView.findViewById(R.id.SynevelScreenContent);
                columns1.setOrientation(LinearLayout.HORIZONTAL);
                columns1.setContentDescription("mainScrollViewContent");
                // The column widths come from the counts. For counts {1, 2, 1} and a width of 400,
                // the total is 4, each unit is 100, and measureFreeSpace returns {99, 199, 99}.
                int[] uiCell1 = this.measureFreeSpace(this.segments.getCounts(100), this.size);

                e = this.segments.getRows().length;
                this.columnLayouts = new LinearLayout[e];
                // Only this branch clears the collected focusable views and gathers them with
                // collectFocusable. The other branches use focusHelper.refresh.
                this.focusHelper.focusableViews.clear();

                for (int segmentIndex = 0; segmentIndex < e; ++segmentIndex) {
                    LinearLayout segs1 = new LinearLayout(this.getContext2());

                    segs1.setOrientation(LinearLayout.VERTICAL);
                    segs1.setContentDescription("columnLayoutFixWidth");
                    // Each column has its computed fixed width and wraps its height, so the scroll
                    // view decides how much is visible.
                    segs1.setLayoutParams(new LinearLayout.LayoutParams(uiCell1[segmentIndex], -2));
                    this.columnLayouts[segmentIndex] = segs1;
                    Segment[] segments = this.segments.getSegmentsAt(segmentIndex);

                    for (int ui1 = 0; ui1 < segments.length; ++ui1) {
                        ScreenGroup[] groups = segments[ui1].toArray();
                        LinearLayout scrollView5 = (LinearLayout) ClientProxy.getInstance().getLayoutInflater().inflate(R.layout.synevel_complex_screen_cell_linear_layout_padding, null);

                        scrollView5.setContentDescription("complexGroupCell");

                        for (int screenGroup = 0; screenGroup < groups.length; ++screenGroup) {
                            ScreenGroup group1 = groups[screenGroup];
                            // Every cell in a column is given the column's width and the full
                            // screen height as its size.
                            BaseScreen sv = this.contentViewFactory.createView(this.view, group1, true, this.listener, this.config, this, this, new Size2(uiCell1[segmentIndex], this.size.height), this, this);

                            sv.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                            this.cells[group1.getIndex()] = sv;
                            this.cellList.add(sv);

                            this.layoutHelper.addGroup(segmentIndex, group1, sv);
                            // In this branch only groups that are ScreenData add focusable views.
                            if (group1 instanceof ScreenData) {
                                this.focusHelper.collectFocusable(sv, (ScreenData) group1);
                            }

                            this.getContext2();
                            ViewStyles.applyMargins(sv.getLayoutParams(), group1.getMargins());
                            ViewStyles.applyCellStyle(sv, group1.getPrimaryStyle(), group1.getSecondaryStyle(), group1.getStyleFlags(), WidgetDimens.DEFAULT_STYLE);
                            this.reportUnsupported(sv, group1);
                            scrollView5.addView(sv);
                        }

                        segs1.addView(scrollView5);
                    }

                    columns1.addView(segs1);
                }
            } else {
                scrollView = ViewFactory.inflateScreenLayout(this.segments);
                scrollView.setContentDescription("complexScreenMainScrollView");
                content.addView(scrollView);
                columns1 = scrollView.findViewById(R.id.SynevelScreenContent);
                columns1.setOrientation(LinearLayout.VERTICAL);
                columns1.setContentDescription("mainScrollViewContent");

                e = this.segments.getRows().length;
                int widthRow = this.countGroups();
                int heightRow = this.countItems();

                // The bounds are the totals over the whole set. For two rows, with three segments
                // and five groups overall, the array is View[2][3][5], so every
                // [row][segment][group] position used below fits.
                this.rowCells = new View[e][widthRow][heightRow];

                int[][] uiCell2;

                for (int rowIndex = 0; rowIndex < e; ++rowIndex) {
                    LinearLayout b = new LinearLayout(this.getContext2());
                    b.setOrientation(LinearLayout.HORIZONTAL);
                    b.setContentDescription("rowLayoutFixWidth");
                    b.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                    segs = this.segments.getSegmentsAt(rowIndex);
                    // Widths are computed per row, so only this row's group weights share the
                    // screen width.
                    uiCell2 = this.measureCellWidths(segs, this.size);

                    for (int segmentIndex = 0; segmentIndex < segs.length; ++segmentIndex) {
                        uiCell = segs[segmentIndex].toArray();

                        for (int screenGroup = 0; screenGroup < uiCell.length; ++screenGroup) {
                            ScreenGroup data = uiCell[screenGroup];
                            BaseScreen ui2 = this.contentViewFactory.createView(this.view, data, true, this.listener, this.config, this, this, new Size2(uiCell2[segmentIndex][screenGroup], this.size.height), this, this);

                            this.cells[data.getIndex()] = ui2;
                            this.cellList.add(ui2);
                            this.layoutHelper.addGroup(rowIndex, data, ui2);
                            this.focusHelper.refresh(ui2, data);

                            LinearLayout cell = (LinearLayout) ClientProxy.getInstance().getLayoutInflater().inflate(R.layout.synevel_complex_screen_cell_linear_layout_padding, null);
                            cell.setContentDescription("complexGroupCell");
                            // The wrapper gets the exact computed width. setSynevelData resizes it
                            // through rowCells.
                            cell.setLayoutParams(new LinearLayout.LayoutParams(uiCell2[segmentIndex][screenGroup], -2));
                            this.rowCells[rowIndex][segmentIndex][screenGroup] = cell;

                            this.getContext2();
                            ViewStyles.applyMargins(ui2.getLayoutParams(), data.getMargins());
                            ViewStyles.applyCellStyle(ui2, data.getPrimaryStyle(), data.getSecondaryStyle(), data.getStyleFlags(), WidgetDimens.DEFAULT_STYLE);
                            this.reportUnsupported(ui2, data);
                            cell.addView(ui2);
                            b.addView(cell);
                            cell.setTag(1694498816, "CellLayout");
                        }
                    }

                    b.setTag(1677721600, "RowLayout");
                    columns1.addView(b);
                }
            }
        } else if (active) {
            content.setOrientation(LinearLayout.HORIZONTAL);
            int[] widthColumn = this.measureFreeSpace(this.segments.getCounts(100), this.size);

            e = this.segments.getRows().length;
            this.columnLayouts = new LinearLayout[e];
            for (int columnIndex = 0; columnIndex < e; ++columnIndex) {
                LinearLayout column = new LinearLayout(this.getContext2());
                column.setOrientation(LinearLayout.VERTICAL);
                column.setContentDescription("columnLayoutFixWidth");
                // Columns match the parent's height, so the weights below divide the full content
                // height.
                column.setLayoutParams(new LinearLayout.LayoutParams(widthColumn[columnIndex], -1));
                this.columnLayouts[columnIndex] = column;
                Segment[] cellArray = this.segments.getSegmentsAt(columnIndex);

                for (int cellIndex = 0; cellIndex < cellArray.length; ++cellIndex) {
                    Segment cell = cellArray[cellIndex];
                    LinearLayout variableCell = new WrappingLinearLayout(this.getContext2());

                    variableCell.setOrientation(LinearLayout.VERTICAL);
                    // Height 0 with weight cell.total shares the column height among segments.
                    // Totals of 1 and 3 give the second segment three quarters of it.
                    variableCell.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, cell.total));
                    column.addView(variableCell);
                    ((WrappingLinearLayout) variableCell).setWrapEnabled(cell.last);

                    View b;
                    // A simple segment gets a plain content layout. Any other segment gets the
                    // scrolling screen layout, with scrollbars that stay visible.
                    if (cell.isSimple()) {
                        b = ViewFactory.createContentLayout();
                    } else {
                        b = ViewFactory.inflateScreenLayout(this.segments);
                        b.setScrollbarFadingEnabled(false);
                    }

                    // The holder fills its cell when the segment is simple or has a single group.
                    // Otherwise it keeps the params it was given on creation.
                    if (cell.isSimple() || cell.toArray().length == 1) {
                        b.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
                    }

                    variableCell.addView(b);
                    b.setContentDescription("complexGroupView");
                    LinearLayout vertical = b.findViewById(R.id.SynevelScreenContent);

                    vertical.setOrientation(LinearLayout.VERTICAL);
                    vertical.setContentDescription("complexGroupContent");

                    uiCell = cell.toArray();
                    for (int screenGroupIndex = 0; screenGroupIndex < uiCell.length; ++screenGroupIndex) {
                        ScreenGroup data = uiCell[screenGroupIndex];
                        ui = this.contentViewFactory.createView(this.view, data, true, this.listener, this.config, this, this, new Size2(widthColumn[columnIndex], this.size.height), this, this);

                        // With several groups in a segment, each cell wraps its height so that
                        // they stack inside the scroll view.
                        if (uiCell.length > 1)
                            ui.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));

                        this.cells[data.getIndex()] = ui;
                        this.cellList.add(ui);
                        this.layoutHelper.addGroup(columnIndex, data, ui);
                        this.focusHelper.refresh(ui, data);

                        LinearLayout horizontal = ViewFactory.createContentLayout();
                        // The wrapper starts with a height weight from the group. With several
                        // groups it is then resized with -1 and -2 through
                        // StringUtils2.setLayoutSize. With one group the same weighted params are
                        // set again.
                        horizontal.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, data.getHeightWeight()));
                        if (uiCell.length > 1)
                            StringUtils2.setLayoutSize(-1, -2, horizontal);
                        else
                            horizontal.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, data.getHeightWeight()));


                        vertical.addView(horizontal);
                        horizontal.setContentDescription("complexGroupCell");

                        this.getContext2();
                        ViewStyles.applyMargins(ui.getLayoutParams(), data.getMargins());
                        ViewStyles.applyCellStyle(ui, data.getPrimaryStyle(), data.getSecondaryStyle(), data.getStyleFlags(), WidgetDimens.DEFAULT_STYLE);
                        this.reportUnsupported(ui, data);
                        horizontal.addView(ui);
                        ui.setContentDescription("questionScreenView");
                        ui.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
                    }
                }

                content.addView(column);
            }
        } else {
            content.setOrientation(LinearLayout.VERTICAL);
            // The raw counts act as row weights. Counts {1, 2} make the second row twice as tall
            // as the first.
            int[] heightRow1 = this.segments.getCounts(100);

            e = this.segments.getRows().length;
            int widthRow = this.countGroups();
            int heightRow = this.countItems();

            this.rowCells = new View[e][widthRow][heightRow];
            // Only rowLayouts is filled in this branch. rowCells is allocated but keeps null
            // entries, which setSynevelData skips.
            this.rowLayouts = new LinearLayout[e][widthRow][heightRow];
            for (int rowIndex = 0; rowIndex < e; ++rowIndex) {
                WrappingLinearLayout row = new WrappingLinearLayout(this.getContext2());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setContentDescription("rowLayoutFixHeight");
                row.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, heightRow1[rowIndex]));

                Segment[] segs1 = this.segments.getSegmentsAt(rowIndex);
                int[][] uiCell4 = this.measureCellWidths(segs1, this.size);

                for (int segmentIndex = 0; segmentIndex < segs1.length; ++segmentIndex) {
                    Segment segment = segs1[segmentIndex];
                    ScreenGroup[] groups = segment.toArray();
                    // A simple segment gets a plain content layout. Any other segment gets the
                    // scrolling screen layout, with scrollbars that stay visible.
                    boolean first = segment.isSimple();
                    View b;
                    if (first) {
                        b = ViewFactory.createContentLayout();
                    } else {
                        b = ViewFactory.inflateScreenLayout(this.segments);
                        b.setScrollbarFadingEnabled(false);
                    }

                    // The segment's total is its width weight inside the row, set on the holder
                    // below.
                    int segmentWeight = segment.total;

                    b.setContentDescription("complexGroupView");
                    LinearLayout groupContent = (LinearLayout) b.findViewById(R.id.SynevelScreenContent);

                    groupContent.setOrientation(LinearLayout.HORIZONTAL);
                    groupContent.setContentDescription("scrollContentView");

                    // Called once per segment on the same row, so the row keeps the value from its
                    // last segment.
                    row.setWrapEnabled(segment.last);

                    for (int screenGroupIndex = 0; screenGroupIndex < groups.length; ++screenGroupIndex) {
                        ScreenGroup data = groups[screenGroupIndex];
                        BaseScreen ui3 = this.contentViewFactory.createView(this.view, data, true, this.listener, this.config, this, this, new Size2(uiCell4[segmentIndex][screenGroupIndex], this.size.height), this, this);

                        this.cells[data.getIndex()] = ui3;
                        this.cellList.add(ui3);
                        this.layoutHelper.addGroup(rowIndex, data, ui3);

                        this.focusHelper.refresh(ui3, data);
                        LinearLayout cell1 = ViewFactory.createContentLayout();
                        cell1.setContentDescription("complexGroupCell");
                        // Height mode 32 makes the cell fill the row height, and any other mode
                        // wraps content. The same test in setSynevelData must stay in step with
                        // this one.
                        int heightParamId = data.getHeightMode() == 32 ? -1 : -2;

                        // The holder's params are replaced for each group, so a group's height
                        // mode decides the holder's height only if that group comes last in the
                        // segment.
                        b.setLayoutParams(new LinearLayout.LayoutParams(0, heightParamId, segmentWeight));
                        if (first) {
                            // Cells in simple segments are one pixel narrower than their computed
                            // width.
                            cell1.setLayoutParams(new LinearLayout.LayoutParams(uiCell4[segmentIndex][screenGroupIndex] - 1, heightParamId));
                        } else {
                            cell1.setLayoutParams(new LinearLayout.LayoutParams(uiCell4[segmentIndex][screenGroupIndex], heightParamId));
                        }
                        // Saved so that setSynevelData can resize these wrappers when the size
                        // changes.
                        this.rowLayouts[rowIndex][segmentIndex][screenGroupIndex] = cell1;

                        this.getContext2();
                        ViewStyles.applyMargins(ui3.getLayoutParams(), data.getMargins());
                        ViewStyles.applyCellStyle(ui3, data.getPrimaryStyle(), data.getSecondaryStyle(), data.getStyleFlags(), WidgetDimens.DEFAULT_STYLE);
                        this.reportUnsupported(ui3, data);
                        cell1.addView(ui3);
                        groupContent.addView(cell1);
                    }

                    row.addView(b);
                }

                content.addView(row);
            }
        }

        // built turns true only after every branch has finished. The OK state and footer
        // visibility are then set, and checkCompletion throws if a group index got no cell.
        this.built = true;
        this.footerBar.setOkButtonEnabled(this.segments.isOkEnabled());
        this.footerBar.setFooterbarVisible(this.segments.isFooterVisible());
        this.checkCompletion(this.segments);
    }

    @Override
    public boolean isComplete() {
        // The Boolean stays null while every cell is valid and becomes TRUE at the first invalid
        // one. The method returns true only if it is still null.
        Boolean complete = null;

        for (Iterator<BaseScreen> iterator = this.cellList.iterator(); iterator.hasNext(); ) {
            BaseScreen cell = iterator.next();
            // only the first invalid cell is asked to show its error
            boolean valid = cell.handleBack(complete == null || !complete.booleanValue());
            if (complete == null && !valid) {
                complete = Boolean.TRUE;
            }
        }

        return complete == null;
    }

    @Override
    public void setSynevelData(Size2 size) {
        // cells is null until onResponse runs, so a resize before the first response does nothing.
        if (cells != null) {
            // Recomputed from the new size on each call, using the same counts as onResponse, so
            // the widths follow a change in screen width.
            int[] widthColumn = this.measureFreeSpace(this.segments.getCounts(100), size);
            for (int columnIndex = 0; columnIndex < this.segments.getRows().length; ++columnIndex) {
                Segment[] cellArray = this.segments.getSegmentsAt(columnIndex);
                int[][] uiCell4 = this.measureCellWidths(cellArray, size);

                for (int cellIndex = 0; cellIndex < cellArray.length; ++cellIndex) {
                    ScreenGroup[] cell = cellArray[cellIndex].toArray();

                    for (int screenGroup = 0; screenGroup < cell.length; ++screenGroup) {
                        ScreenGroup data = cell[screenGroup];
                        if (this.segments.isActive()) {
                            // In active mode the column width is reapplied. Height wraps in the
                            // final (scrolling) case and matches the parent otherwise, just as
                            // onResponse built it.
                            columnLayouts[columnIndex].setLayoutParams(new LinearLayout.LayoutParams(widthColumn[columnIndex], this.segments.isFinal() ? -2 : -1));
                            // The column's child is looked up at the group's position and may be
                            // null. It is touched only in the final case.
                            LinearLayout linearLayout = (LinearLayout) columnLayouts[columnIndex].getChildAt(screenGroup);
                            if (linearLayout != null && this.segments.isFinal())
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(linearLayout.getLayoutParams().width, -2));

                            cells[data.getIndex()].applyLayout(new Size2(widthColumn[columnIndex], size.height));
                        } else {
                            // Uses the same height-mode test as the non-final, non-active branch
                            // of onResponse.
                            int heightParamId = data.getHeightMode() == 32 ?
                                    LinearLayout.LayoutParams.MATCH_PARENT :
                                    LinearLayout.LayoutParams.WRAP_CONTENT;

                            // Entries exist only for screens built in the final, non-active
                            // branch. In other modes they are null and skipped.
                            if (rowCells[columnIndex][cellIndex][screenGroup] != null)
                                rowCells[columnIndex][cellIndex][screenGroup].setLayoutParams(new LinearLayout.LayoutParams(uiCell4[cellIndex][screenGroup], heightParamId));

                            // rowLayouts exists only in the non-final, non-active mode. In other
                            // modes it is null and this step is skipped.
                            if (rowLayouts != null)
                                rowLayouts[columnIndex][cellIndex][screenGroup].setLayoutParams(new LinearLayout.LayoutParams(uiCell4[cellIndex][screenGroup], heightParamId));

                            // Every cell is told its new width, taken from the row's width split,
                            // together with the new height.
                            cells[data.getIndex()].applyLayout(new Size2(uiCell4[cellIndex][screenGroup], size.height));
                        }
                    }
                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Back and Tab are always consumed. Enter is consumed only while OK is enabled. Any other
        // key is handled only as a possible hotkey.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the set is not cancelable, Back is swallowed without any answer being sent.
                if (this.cancelable) {
                    this.sendAnswer(this, false);
                }

                return true;
            case KeyEvent.KEYCODE_TAB:
                return true;
            case KeyEvent.KEYCODE_ENTER:
                // When OK is disabled there is no return, so Enter falls through to the hotkey
                // handling below.
                if (this.segments.isOkEnabled()) {
                    this.sendAnswer(this, true);
                    return true;
                }
            default:
                if (!this.segments.hasHotkeys()) {
                    return false;
                } else {
                    int input1 = 0;

                    // If any cell can scroll, the key is left unhandled so that the cell can use
                    // it.
                    for (int i = this.cells.length; input1 < i; ++input1) {
                        BaseScreen ui = this.cells[input1];

                        if (ui.isScrollable()) {
                            return false;
                        }
                    }

                    String input = ViewFactory.keyToString(keyCode, msg.getUnicodeChar());

                    if (StringUtils2.isNullOrEmpty(input)) {
                        return false;
                    } else if (this.segments.hasOption(input)) {
                        // Focus moves to the sink before the abort is sent. The abort carries the
                        // key's text and the current answer array.
                        if (this.focusSink != null) {
                            this.focusSink.setFocusable(true);
                            this.focusSink.requestFocus();
                        }

                        this.sendAbort(new HotkeyEventData(input, this.getValue()));
                        return true;
                    } else {
                        return false;
                    }
                }
        }
    }

    @Override
    public void setSideBarButtonVisibility(boolean visible) {
        this.headerBar.setSideBarButtonVisibility(visible);
    }

    @Override
    public void updateHeaderBar() {
        ViewStyles.buildHeaderBar(this.view, this.segments, R.id.SynevelScreenHeaderBar, this.model, this);
        this.headerBar.setScreenTitle(this.segments.getTitle());
    }

    @Override
    public void loadQuestion(ActionRequest request, SessionController controller) {
        // Only a GroupRequest is acted on. Any other request is ignored, and controller.busy is
        // left unchanged.
        if (request instanceof GroupRequest) {
            // Each cell is copied into the array slot matching its group index, so the request
            // receives the cells in index order.
            ActionView[] inputs = new ActionView[this.cells.length];

            for (int input3 = 0; input3 < this.cells.length; ++input3) {
                inputs[input3] = this.cells[input3];
            }

            ((GroupRequest) request).apply(inputs, this, this);
            // After the request is applied, the OK state is refreshed, the controller is marked
            // not busy, text cells lose focus, and the focus helper's listeners are restored.
            this.footerBar.setOkButtonEnabled(this.segments.isOkEnabled());
            controller.busy = false;
            this.onDismissed();
            this.focusHelper.restoreListeners();
        }

    }

    @Override
    public Object getValue() {
        // Holds one entry per group index, each being that cell's current event data.
        Object[] array = new Object[this.cells.length];

        for (int i = 0; i < array.length; ++i) {
            array[i] = this.cells[i].getEventData();
        }

        return array;
    }

    @Override
    public void onItemChanged(ScreenGroup data) {
        if (this.built) {
            // The changed group is looked up by its index in both helpers.
            this.layoutHelper.refreshGroup(data.getIndex(), this.cells);
            // The changed group's cell collects its focusable views again.
            this.focusHelper.refreshItem(data, this.cells);
        }

    }

    @Override
    public void updateBackButton() {
        // The footer is restyled first. The Back button is set again only when the set is
        // cancelable.
        ViewStyles.styleFooterBar(this.footerBar, this.segments);
        if (this.cancelable) {
            this.footerBar.setFooterRightButton(this.segments.getBackLabel(), this.segments.getStyle().setTouchable(false), this.segments.getStyle().setTouchable(true));
            this.footerBar.invalidate();
        }

    }

    @Override
    public void onActionClick() {
    }

    @Override
    public void onAction() {
        if (this.segments.isOkEnabled()) {
            // The Handler is bound to the calling thread's Looper, so this must run on a thread
            // that has one, such as the UI thread. After 200 ms the answer is sent as confirmed.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ComplexGridScreen.this.sendAnswer(ComplexGridScreen.this, true);
                }
            }, 200L);
        }

    }

    @Override
    public void updateHeaderBarData() {
        HeaderBar header = this.headerBar;

        // The header's action menu is filled from the visible split, while the footer uses the
        // hidden split.
        header.populateActionMenu(this.segments.getVisibleSplit(), this.segments.getStyle(), this.segments.getMetrics(), this.segments.getMenuOptions(), this.segments.getFooter());
        header.setActionMenuItemListener(this);
    }

    @Override
    public void onPause() {
        // Pausing calls onPrepare on each cell in index order.
        for (int i = 0; i < this.cells.length; ++i) {
            this.cells[i].onPrepare();
        }

    }

    @Override
    public void onResume() {
        for (int i = 0; i < this.cells.length; ++i) {
            this.cells[i].getClass();
        }

    }

    @Override
    public void sendAnswerResponse(Object data, int groupIndex) {
        // The new data replaces only the entry at groupIndex. For three cells and a groupIndex of
        // 1, the payload is {cell 0 data, data, cell 2 data}. An index outside the range replaces
        // nothing.
        Object[] answers = new Object[this.cells.length];

        for (int i = 0; i < answers.length; ++i) {
            answers[i] = (i == groupIndex) ? data : this.cells[i].getEventData();
        }

        this.sendAnswer(new SimplePayload(answers), true);
    }

    @Override
    public void onNavigationBack() {
        this.sendAnswer(this, true);
    }

    @Override
    public void onNavigationNext() {
        this.sendAnswer(this, false);
    }

    @Override
    public Payload getAnswer() {
        // The screen itself is returned, so the answer's value is read through getValue when it is
        // used.
        return this;
    }

    /** The controller's report for a grid must be a SegmentSet. */
    public void checkResult(SyncEventHandler screens) {
        if (!(screens instanceof SegmentSet)) {
            // A null report is named as "null" in the cause message, and any other report by its
            // class name.
            String msg = screens == null ? "null" : screens.getClass().getName();
            throw new RuntimeException("Invalid Screen Data", new Exception(msg));
        }
    }

    /** Every group index from 0 to getCellCount() - 1 must have got its cell. */
    public void checkCompletion(SegmentSet segments) {
        // The loop stops at the first missing index, so the exception names the lowest group
        // without a cell.
        for (int i = 0; i < this.cells.length; ++i) {
            if (this.cells[i] == null) {
                throw new IllegalStateException("No cell for group " + i);
            }
        }
    }

    /** A cell resumed: its focusable views are collected again. */
    @Override
    public void onNavigationViewsChanged(ScreenGroup item) {
        if (this.built) {
            this.focusHelper.refreshItem(item, this.cells);
        }
    }

    /** The user works in one cell: the text cells give up their focus. */
    public void onDismissed() {
        clearCellFocus();
    }

    /** A cell whose screen type has no view shows the not-supported text; the log says which group. */
    public void reportUnsupported(BaseScreen cell, ScreenGroup group) {
        // Cells are reported by whether they are of type SimpleScreen. The cell is still added to
        // the layout either way.
        if (cell instanceof SimpleScreen) {
            Log.w("movii", "Unsupported screen type in group " + group);
        }
    }

    // Splits the available width among the cells of a row in proportion to their weights.
    public final int[][] measureCellWidths(Segment[] groups, Size2 size) {
        // A weight of 0 counts as 1 in this sum.
        int weightSum = 0;
        for (int rowIndex = 0; rowIndex < groups.length; ++rowIndex) {
            ScreenGroup[] cellArray = groups[rowIndex].toArray();

            for (int cellIndex = 0; cellIndex < cellArray.length; ++cellIndex) {
                int total = cellArray[cellIndex].getWidthWeight();

                if (total == 0)
                    total++;

                weightSum += total;
            }
        }

        // The array is sized from whole-set totals rather than from this row. The first index is
        // the segment's position in the row and the second is the group's position in that
        // segment.
        int outerCount = countGroups();
        int innerCount = countItems();
        int[][] widthCells = new int[outerCount][innerCount];

        // Weights 1 and 3 over a width of 400 give a sum of 4 and 100 pixels per unit, so the
        // widths are 100 and 300.
        float weightSquare = ((float) size.width) / ((float) weightSum);
        for (int rowIndex = 0; rowIndex < groups.length; ++rowIndex) {
            ScreenGroup[] cellArray = groups[rowIndex].toArray();

            for (int cellIndex = 0; cellIndex < cellArray.length; ++cellIndex) {
                // The cast truncates. A weight of 1 out of 3 over 100 pixels gives 33, so rounding
                // can leave a few pixels unused.
                int total = (int) (cellArray[cellIndex].getWidthWeight() * weightSquare);
                widthCells[rowIndex][cellIndex] = total;
            }
        }

        return widthCells;
    }

    /**
     * Counts the segments across all rows. onResponse and measureCellWidths use it as an array
     * bound.
     */
    public final int countGroups() {
        int counter = 0;
        for (int i = 0; i < this.segments.getRows().length; ++i) {
            Segment[] segments = this.segments.getSegmentsAt(i);
            counter += segments.length;
        }
        return counter;
    }

    /**
     * Counts the groups across all segments of all rows. It is used as the innermost array bound.
     */
    public final int countItems() {
        int counter = 0;
        for (int i = 0; i < this.segments.getRows().length; ++i) {
            Segment[] segments = this.segments.getSegmentsAt(i);
            for (int j = 0; j < segments.length; ++j) {
                counter += segments[j].toArray().length;
            }
        }
        return counter;
    }

    // Splits the available width among the columns in proportion to their weights.
    public final int[] measureFreeSpace(int[] cellArray, Size2 size) {
        int[] widthCells = new int[cellArray.length];
        int total = 0;

        //calculation of total width
        for (int i = 0; i < cellArray.length; ++i) {
            total += cellArray[i];
        }

        // Widths are proportional to each count's share of the total. The int cast below
        // truncates.
        float widthSquare = ((float) size.width) / ((float) total);
        //calculation of width for each cell
        for (int cellIndex = 0; cellIndex < cellArray.length; ++cellIndex) {
            int width = (int) (cellArray[cellIndex] * widthSquare);

            // One pixel is taken off every column. Counts {1, 1} over 200 give {99, 99}.
            widthCells[cellIndex] = width - 1;
        }

        return widthCells;
    }

    @Override
    public void updateOkButton() {
        // The footer is restyled and the OK button is set again with both style variants, then
        // invalidated so that it redraws.
        ViewStyles.styleFooterBar(this.footerBar, this.segments);
        this.footerBar.setFooterLeftButton(this.segments.getOkLabel(), this.segments.getStyle().setAnimated(false), this.segments.getStyle().setAnimated(true));
        this.footerBar.invalidate();
    }
}
