/*
 * Base for screens that sit inside a ScrollView and may carry a search bar. requestScroll stores
 * an item index in focusIndex. When hasSpecialLayout is set, the next onPreDraw sums the heights
 * of sibling groups above this screen into scrollOffset. Which groups it walks depends on
 * screenType and the definition's two flags. The following onDraw finds the item, asks the
 * subclass for its offset and scrolls the parent to that offset plus scrollOffset, less a small
 * margin. Typed or cleared search text goes to the bar and to the listener as a TextEvent through
 * a posted task.
 */
package app.screen.base;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.api.query.StateQuery;
import app.barcode2.BarcodeScanner;
import app.session.engine.StartupDelegate;
import app.controller.event.input.TextEvent;
import app.core.event.view.ItemClickListener;
import app.core.event.view.ScrollListener;
import app.wire.survey.ItemLayout;
import app.wire.survey.ScreenGroup;
import app.layout.style.Insets;
import app.synevel.screen.SynevelScreen;
import app.camera3.ClientProxy;
import app.camera3.SplashActivity;
import app.ui.form.group.DismissListener;
import app.ui.searchbar.SearchBarLayout;
import app.ui.searchbar.SearchBarListener;
import app.ui.input.DisplayUtils;
import app.ui.input.ViewUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;

import java.util.List;

public abstract class ScrollingScreenView extends BaseScreen implements ItemClickListener, ScrollListener, ViewTreeObserver.OnPreDrawListener {

    /**
     * Null until attachSearchView runs. updateSearchVisibility uses it without a check, so it must
     * be called after attachSearchView.
     */
    public SearchBarLayout searchView;
    /**
     * Pixels kept above the scroll target, applied only when the item's offset is at least this
     * large.
     */
    public final int scrollMargin;
    public final boolean searchEnabled;
    /**
     * -1 means no scroll is pending. Set by requestScroll and cleared in onDraw.
     */
    public int focusIndex = -1; // index of the view to scroll to
    public int pendingIndex = -1;
    /**
     * When true, the next onDraw gives the search field focus once and then clears this flag.
     */
    public boolean needsSearchRefresh = false;
    /**
     * Height in pixels of the groups above this screen in its ScrollView. onPreDraw computes it
     * and onDraw adds it to the item offset.
     */
    public int scrollOffset = 0;
    /**
     * On a special layout, onDraw keeps focusIndex for another pass until this is true, so the
     * scroll waits for scrollOffset.
     */
    public boolean preDrawDone = false;

    public ScrollingScreenView(View contentView, ScreenGroup screenDef,
                        boolean hasSpecialLayout, SynevelScreen listener,
                        DismissListener callback, StartupDelegate delegate, boolean searchEnabled) {
        super(contentView, screenDef, hasSpecialLayout, listener, callback, delegate);
        this.searchEnabled = searchEnabled;
        // LinearLayout skips onDraw by default. The scroll-to-item and search-focus work runs in
        // onDraw, so drawing must be enabled.
        setWillNotDraw(false);
        // Set default margin, 3 dp
        scrollMargin = (int) DisplayUtils.dpToPx(3.0f);
        // Only definitions with a scroll target that are not frozen get the pre-draw pass. For
        // other definitions scrollOffset stays 0.
        if (screenDef.hasScrollTarget() && !screenDef.isFrozen()) {
            // set scroll to item listener
            getViewTreeObserver().addOnPreDrawListener(this);
        }

    }

    @Override
    public void onFocusChanged(int index) {
    }

    /**
     * Subtracts the left and right insets of four layers from size.width: outer, inner, and the
     * layout's content and group insets for contentId, each converted with ViewStyles.toPixels.
     * Example: width 720, where each side of every layer converts to 16 px, gives 720 − 4×32 =
     * 592. The result is cast to short.
     */
    public short measureFreeSpace(Size2 size, ScreenGroup screenDef, ItemLayout layout, byte contentId) {
        Insets outerInsets = screenDef.getOuterInsets();
        Insets innerInsets = screenDef.getInnerInsets();
        Insets insets = layout.getInsetsFor(contentId);
        Insets stepInsets = layout.getGroupInsets(contentId);
        int paddedWidth = size.width;
        Insets[] paddingsAndInsets = {outerInsets, innerInsets, insets, stepInsets};
        for (Insets insets1 : paddingsAndInsets) {
            paddedWidth -= ViewStyles.toPixels(insets1.left) + ViewStyles.toPixels(insets1.right);
        }
        return (short) (paddedWidth);
    }

    public void postSearchText(String searchText) {
        // Posting runs the bar update and the event on the view's UI thread after the current call
        // returns.
        post(new SearchTextTask(this, searchText));
    }

    /**
     * A null text does nothing. An empty string still sets the bar and sends a TextEvent;
     * updateSearchVisibility relies on this when it hides the bar.
     */
    public static class SearchTextTask implements Runnable {

        private final String text;
        private final ScrollingScreenView owner;

        public SearchTextTask(ScrollingScreenView owner, String text) {
            this.owner = owner;
            this.text = text;
        }

        @Override
        public void run() {
            if (text != null) {
                SearchBarLayout sbl = owner.searchView;
                if (sbl != null) {
                    sbl.setSearchText(text);
                }
                // The event is sent even when there is no search bar.
                owner.listener.enqueue(new TextEvent(owner.screenDef.getScreenId(), text));
            }
        }
    }

    /**
     * Attach search view.
     * <p/>
     * When the search view is created adds the layout to the given container.
     *
     * @param container any container
     * @param listener  the search listener
     */
    public void attachSearchView(ViewGroup container, SearchBarListener listener, boolean needsSearchRefresh, StateQuery query) {
        SplashActivity mainActivity = ClientProxy.getInstance().activity;
        boolean autoHideKeyboard = false;
        try {
            // Flag 0 of the definition decides whether the bar hides the keyboard. If reading or
            // unboxing it fails, for example because the flag is not a Boolean or is null, it
            // stays false.
            autoHideKeyboard = (Boolean) screenDef.getFlag(0);
        } catch (Exception ignore) {
        }
        searchView = createSearchView(mainActivity, listener, autoHideKeyboard);
        // The bar is visible only when the query is ready and this screen allows search.
        searchView.setVisibility((query.isReady() && searchEnabled) ? View.VISIBLE : View.GONE);
        container.addView(searchView);
        // Stored so the next onDraw focuses the search field.
        this.needsSearchRefresh = needsSearchRefresh;
    }

    public abstract View findItemView(int index);

    @Override
    public boolean onPreDraw() {
        preDrawDone = true;
        // Without a pending scroll or a special layout, this only marks the pre-draw pass as done.
        if (focusIndex > -1 && hasSpecialLayout) {
            // Reset offset
            scrollOffset = 0;
            boolean screenLandscapeFlag = screenDef.isFlagA();
            boolean screenPortraitFlag = screenDef.isFlagB();
            // screenType 1 is checked before the definition's flags and takes precedence over
            // them.
            boolean isAlwaysVisibleGroup = (screenType == 1);
            if (isAlwaysVisibleGroup) {
                //------------------------
                //    AlwaysVisibleGroup
                //------------------------
                ScrollView scrollView = ViewUtils.findScrollParent(this);
                // The ScrollView's first child is a vertical list of screens, and the heights of
                // earlier children are summed until this screen is reached. Example: siblings 200
                // and 150 px high give scrollOffset 350.
                LinearLayout questionLayout = (LinearLayout) scrollView.getChildAt(0);
                int childCount = questionLayout.getChildCount();
                // With a single child this screen is already at the top, so no scroll is set.
                if (childCount > 1) {
                    // More than one child
                    for (int i = 0; i < childCount; i++) {
                        View v = questionLayout.getChildAt(i);
                        if (v.equals(this)) {
                            scrollView.setScrollY(scrollOffset);
                            return true;
                        } else {
                            scrollOffset += v.getHeight();
                        }
                    }
                }
            } else if (!screenLandscapeFlag && screenPortraitFlag) {
                //------------------------
                //	Portrait Only
                //------------------------
                ScrollView scrollView = ViewUtils.findScrollParent(this);
                // Flag B without flag A: each child is a wrapper whose first child is compared
                // with this screen, and the heights of those first children are summed.
                LinearLayout landscapeGroupLayout = (LinearLayout) scrollView.getChildAt(0);
                int childCount = landscapeGroupLayout.getChildCount();
                if (childCount > 1) {
                    // More than one child
                    for (int index = 0; index < childCount; index++) {
                        ViewGroup portraitGroup = (ViewGroup) landscapeGroupLayout.getChildAt(index);
                        View v = portraitGroup.getChildAt(0);
                        if (v.equals(this)) {
                            scrollView.setScrollY(scrollOffset);
                            return true;
                        } else {
                            scrollOffset += v.getHeight();
                        }
                    }
                }
            } else if (screenPortraitFlag || screenLandscapeFlag) {
                //------------------------
                //  Portrait & Landscape
                //------------------------
                if (!screenPortraitFlag && screenLandscapeFlag) {
                    //------------------------
                    //	Landscape Only
                    //------------------------
                    ScrollView scrollView = ViewUtils.findScrollParent(this);
                    // Flag A without flag B: the search goes three levels deep (group, layout,
                    // view) to find this screen, then sums the heights of whole groups before the
                    // one that holds it.
                    LinearLayout landscapeGroupLayout = (LinearLayout) scrollView.getChildAt(0);
                    int childCount = landscapeGroupLayout.getChildCount();
                    // Two column configuration
                    ViewGroup[] portraitGroups = new ViewGroup[childCount];
                    // Stays null if this screen is not found, and then no scroll happens.
                    ViewGroup groupWithView = null;
                    for (int portraitIndex = 0; portraitIndex < childCount; portraitIndex++) {
                        ViewGroup portraitGroup = (ViewGroup) landscapeGroupLayout.getChildAt(portraitIndex);
                        portraitGroups[portraitIndex] = portraitGroup;
                        int portraitLayoutCount = portraitGroup.getChildCount();
                        for (int landscapeGroupIndex = 0; landscapeGroupIndex < portraitLayoutCount; landscapeGroupIndex++) {
                            ViewGroup portraitLayout = (ViewGroup) portraitGroup.getChildAt(landscapeGroupIndex);
                            int viewsPerLayout = portraitLayout.getChildCount();
                            for (int viewIndex = 0; viewIndex < viewsPerLayout; viewIndex++) {
                                View v = portraitLayout.getChildAt(viewIndex);
                                if (v.equals(this)) {
                                    // Found!
                                    groupWithView = portraitGroup;
                                    break;
                                }
                            }
                            if (groupWithView != null) {
                                // Found!
                                break;
                            }
                        }
                        if (groupWithView != null) {
                            // Found!
                            break;
                        }
                    }
                    if (groupWithView != null) {
                        // Found view, scroll to top of its portrait group
                        for (int portraitIndex = 0; portraitIndex < childCount; portraitIndex++) {
                            ViewGroup portraitGroup = portraitGroups[portraitIndex];
                            if (portraitGroup.equals(groupWithView)) {
                                // Scroll before adding own height
                                scrollView.setScrollY(scrollOffset);
                                return true;
                            } else {
                                scrollOffset += portraitGroup.getHeight();
                            }
                        }
                    }
                } else if (screenPortraitFlag && screenLandscapeFlag) {
                    //------------------------
                    // Three column config
                    //------------------------
                    ScrollView scrollView = ViewUtils.findScrollParent(this);
                    LinearLayout landscapeGroup = (LinearLayout) scrollView.getChildAt(0);
                    // Both flags set: the column comes from the definition's column index, and
                    // only the children of that column's first child are walked.
                    ViewGroup currColumn = (ViewGroup) landscapeGroup.getChildAt(screenDef.getColumnIndex());
                    ViewGroup currLinearLayout = (ViewGroup) currColumn.getChildAt(0);
                    // getChildAt returns null for an empty column, which skips the scroll.
                    if (currLinearLayout != null) {
                        final int childViewCnt = currLinearLayout.getChildCount();
                        if (childViewCnt > 1) {
                            // Currently connected ViewGroup contains at least two children
                            for (int portraitIndex = 0; portraitIndex < childViewCnt; portraitIndex++) {
                                View linearChild = currLinearLayout.getChildAt(portraitIndex);
                                if (linearChild.equals(this)) {
                                    // Scroll before adding own height
                                    scrollView.setScrollY(scrollOffset);
                                    return true;
                                } else {
                                    // add height of the preceding child
                                    scrollOffset += linearChild.getHeight();
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    public abstract int getItemOffset(View chosenView) throws Exception;

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // After drawing, this does two one-shot jobs: it focuses the search field when asked to,
        // and it scrolls to focusIndex.
        if (needsSearchRefresh && searchView != null) {
            // Set focus to search field
            searchView.requestSearchFocus();
            needsSearchRefresh = false;
        }
        if (focusIndex > -1) {
            // check to scroll to given position
            try {
                // Any failure here is swallowed and the scroll skipped: no item view, no
                // ScrollView parent, or getItemOffset throwing.
                View v = findItemView(focusIndex);
                ScrollView scrollParent = ViewUtils.findScrollParent(v);
                int offset = getItemOffset(v);
                // Offsets below the margin are used as they are, so the scroll never starts above
                // the item. Example: margin 6 px (3 dp at density 2), offset 40 and scrollOffset
                // 350 scroll to 384; offset 4 scrolls to 354.
                if (offset >= scrollMargin) {
                    // Get small extra margin
                    scrollParent.scrollTo(0, offset + scrollOffset - scrollMargin);
                } else {
                    // Offset is smaller than the margin
                    scrollParent.scrollTo(0, offset + scrollOffset);
                }
            } catch (Exception e) {
                // scroll target not available
            } finally {
                // On a special layout the index is kept until onPreDraw has filled scrollOffset,
                // so the scroll is tried again on the next draw. Otherwise it is cleared after one
                // attempt.
                if (preDrawDone || !hasSpecialLayout) {
                    // Reset index
                    focusIndex = -1;
                }
            }
        }
    }

    @Override
    public void resetSearch() {
        // This only moves focus back to the search field; the text is left as it is.
        if (searchView != null) {
            searchView.requestSearchFocus();
        }
    }

    // set the index of the to-be-scrolled-to item
    @Override
    public void requestScroll(int index) {
        // Focus is cleared and preDrawDone reset so the next pre-draw pass recomputes scrollOffset
        // before onDraw uses the new index.
        clearFocus();
        preDrawDone = false;
        focusIndex = index;
    }

    @Override
    public void release() {
        // Removing the listener has no effect when it was never added. While the search field is
        // active, an activity started with the barcode scanner's request code is finished.
        getViewTreeObserver().removeOnPreDrawListener(this);
        if (searchEnabled && searchView != null && searchView.editText.active) {
            ClientProxy.getInstance().activity.finishActivity(BarcodeScanner.REQUEST_CODE);
        }
    }

    /**
     * Shows the views whose index is listed in columnIndex and hides all others.
     */
    public void setColumnVisibility(List<View> columns, int columnIndex[]) {
        for (int i = 0; i < columns.size(); i++) {
            boolean keywordRequired = false;
            // Each view scans the whole index array, so duplicate indices do no harm and indices
            // outside the list are ignored.
            for (int column : columnIndex) {
                if (column == i) {
                    keywordRequired = true;
                    break;
                }
            }
            if (keywordRequired) {
                columns.get(i).setVisibility(View.VISIBLE);
            } else {
                columns.get(i).setVisibility(View.GONE);
            }
        }
    }

    public void updateSearchVisibility(StateQuery query) {
        int visibility = (query.isReady() && searchEnabled) ? View.VISIBLE : View.GONE;
        // When a visible bar is being hidden, an empty-text task is posted first. It clears the
        // bar and sends an empty TextEvent to the listener.
        if (searchView.getVisibility() == View.VISIBLE) {
            if (visibility == View.GONE) {
                post(new SearchTextTask(this, ""));
            }
        }
        searchView.setVisibility(visibility);
    }
}
