/*
 * Builds a menu screen from a MediaElement model as a vertical list of ListTileView tiles, with
 * spacer views for items of type 9. It manages childViews and the container itself instead of
 * using the inherited insertItem and removeItem helpers. Each tile gets its index as its view id
 * when it is created, and onClick reads that id back to pick the model item whose answer, answer
 * id and hint are submitted. refresh only redraws the container, and updateItemView rebinds an
 * existing tile or spacer in place. Search text is forwarded as a TextEvent, and incoming text is
 * posted as a SearchTextTask.
 */
package app.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.synevel.screen.SynevelScreen;
import app.screen.base.ScrollingScreenView.SearchTextTask;
import app.ui.form.group.DismissListener;
import app.ui.list.ListItemClickListener;
import app.ui.listtile.ListTileView;
import app.ui.spacer.SpacerView;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.listeners.ButtonKeyListener;
import app.ui.listeners.ScrollFocusListener;
import app.ui.searchbar.SearchBarListener;
import app.controller.event.input.TextEvent;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.core.event.view.ItemClickListener;
import app.common.engine.core.content.event.listener.RowListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.common.engine.core.content.event.listener.ValueChangeListener;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import app.model.element.MediaElement;
import app.error.input.KeyListener;
import app.session.engine.StartupDelegate;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

/**
 * Menu screen that shows its items as list tiles.
 */
public class ListTileMenuScreenView extends TaggedGroupContainer implements KeyListener,
    RowListener, ItemClickListener, ValueChangeListener, ActionButtonListener, ScreenEventListener, ListItemClickListener, View.OnClickListener, SearchBarListener {
    /**
     * Holds only tiles and spacers, in the same order as childViews.
     */
    public final ViewGroup container;
    /**
     * The ScreenGroup from the constructor cast to MediaElement; any other type throws
     * ClassCastException during construction.
     */
    public final MediaElement model5;

    /**
     * Items are built here directly instead of through insertItem. Each view goes into
     * childViews and the container at the same index, so both stay aligned.
     */
    public ListTileMenuScreenView(View parentScreen, ScreenGroup diffableStream, boolean loadComplete, SynevelScreen backLinkSelection, DismissListener nextScreenAfterFollowUpSelection, StartupDelegate session, boolean expandToggleButton, Size2 flipAnimationEnabled) {
        super(parentScreen, diffableStream, loadComplete, backLinkSelection, nextScreenAfterFollowUpSelection, session, expandToggleButton, flipAnimationEnabled);
        this.model5 = (MediaElement) diffableStream;
        container = ViewFactory.createLinearLayout(getContext());

        ViewGroup targetLayout;
        // With the special layout everything goes straight into this view; otherwise it goes into
        // the SynevelScreenContent view of the inflated screen layout.
        if (hasSpecialLayout) {
            targetLayout = this;
            addHeaderBar(model5, this);
            attachSearchView(this, this, model5.getSearchOptions(), model5);
        } else {
            createHeaderBar(model5);
            attachSearchView(this, this, model5.getSearchOptions(), model5);
            View targetView = ViewFactory.inflateScreenLayout(model5);
            addView(targetView);
            // The inflated layout must contain a view with id SynevelScreenContent, or
            // targetLayout is null and the following addView calls throw NullPointerException.
            targetLayout = targetView.findViewById(R.id.SynevelScreenContent);
        }

        // Only non-tablet screens get the separator, placed before the question text.
        if (!isTablet) {
            targetLayout.addView(ViewFactory.createSeparator());
        }
        addQuestionText(model5.getQuestionText(), targetLayout);
        // The container follows the question text, so the tiles are drawn beneath it.
        targetLayout.addView(container);
        String pendingText = model5.getSearchText();
        int elementCount = model5.getItemCount();
        for (int i = 0; i < elementCount; i++) {
            // Views are appended in index order; with three items they land at 0, 1 and 2 in both
            // lists.
            View view = createItemView(i);
            childViews.add(i, view);
            container.addView(view, i);

        }
        // The model's focus index and search text are applied only after every tile exists.
        focusIndex = model5.getFocusIndex();
        postSearchText(pendingText);
        // No group refresh runs here, and refresh does not run one either.
        this.setContentDescription("ListTileMenuScreenView");
    }

    @Override
    public View findItemView(int index) {
        // Indexes childViews, which removeItem and insertItem keep in step with the container.
        return childViews.get(index);
    }

    @Override
    public int getItemOffset(View child) throws Exception {
        // The offset is relative to the parent's parent: a parent at 80 and a child at 30 give
        // 110.
        View linearLayout = (View) child.getParent();
        int offset = linearLayout.getTop() + child.getTop();
        return offset;
    }

    @Override
    public void refresh() {
        // Only invalidates the container so it is redrawn; tile contents are rebound only through
        // updateItemView.
        container.invalidate();
        updateSearchVisibility(model5);
    }

    @Override
    public void showText(String text) {
        // View.post runs the search text task later on the UI thread.
        post(new SearchTextTask(this, text));
    }

    @Override
    public View createItemView(int i) {
        View view;
        // item type 9 is shown as a spacer
        if (model5.getItemType(i) != 9) {
            Context context = getContext();
            MediaElement menuListElement = model5;
            Metrics metrics = menuListElement.getMetrics();
            ListTileView tile = new ListTileView(context);
            // The id is the index at creation time, so inserting at 1 in a three-item list leaves
            // two tiles with id 1 until assignIds renumbers them.
            tile.setId(i);
            // The key and focus listeners are new instances per tile, so no listener state is
            // shared between tiles.
            tile.setOnKeyListener(new ButtonKeyListener());
            tile.setOnFocusChangeListener(new ScrollFocusListener());
            ViewFactory.bindListTileView(tile, menuListElement, i, metrics);
            tile.setOnClickListener(this);
            view = tile;
            // On tiles, margins and padding go to the tile's inner content layout rather than to
            // the tile view itself.
            ViewStyles.applyMarginsToViews(model5.getMargins(i), tile.getContentLayout());
            ViewStyles.applyPaddingToViews(model5.getPadding(i), tile.getContentLayout());
        }
        else {
            SpacerView spacerView = ViewFactory.createSpacerView(getContext(), model5, i);
            view = spacerView;
            // Spacers take margins and padding on the spacer view directly.
            ViewStyles.applyMarginsToViews(model5.getMargins(i), spacerView);
            ViewStyles.applyPaddingToViews(model5.getPadding(i), spacerView);
        }
        return view;
    }

    @Override
    public void updateItemView(int index) {
            // Unlike creation, no deferred or pending check is made; every index is rebound, and
            // the cast assumes the item's type has not crossed 9 since the view was built.
            View view = childViews.get(index);
            if (model5.getItemType(index) != 9) {
                ListTileView tileView = (ListTileView) view;
                MediaElement menuListElement = model5;
                Metrics metrics = menuListElement.getMetrics();
                // The metrics are read from the model on each bind, so a change in the model's
                // metrics shows up on the next update.
                ViewFactory.bindListTileView(tileView, menuListElement, index, metrics);

                // As at creation, tile spacing goes to the content layout and spacer spacing to
                // the spacer itself.
                ViewStyles.applyMarginsToViews(model5.getMargins(index), tileView.getContentLayout());
                ViewStyles.applyPaddingToViews(model5.getPadding(index), tileView.getContentLayout());
            }
            else {
                SpacerView spacerView = (SpacerView) view;
                spacerView.bind(model5, index);
                ViewStyles.applyMarginsToViews(model5.getMargins(index), view);
                ViewStyles.applyPaddingToViews(model5.getPadding(index), view);
            }
    }

    @Override
    public int measureText(String label, Orientation orientation) {
        Context context = getContext();
        return ViewFactory.measureText(label, orientation, context);
    }

    @Override
    public void onItemClick(int position, Object object) {
        // The position is the model index; the object argument is unused.
        selectedIndex = position;
        short answer = model5.getAnswer(selectedIndex);
        String type = model5.getAnswerId(selectedIndex);
        String hint = model5.getAnswerHint(selectedIndex);
        AnswerResponse response = new AnswerResponse(answer, type, hint);
        // The inherited listener receives the answer together with this element's id.
        listener.submitAnswer(response, model5.getElementId());
    }

    @Override
    public void assignIds() {
        // Renumbers ids to positions in childViews, giving the direct children of ViewGroup items
        // the same id, which repairs the duplicate ids left by a mid-list insert.
        int counter = 0;
        for (View view : childViews) {
            view.setId(counter);
            if (view instanceof ViewGroup) {
                ViewGroup root = (ViewGroup) view;
                for (int i = 0; i < root.getChildCount(); i++) {
                    root.getChildAt(i).setId(counter);
                }
            }
            counter++;
        }
    }

    @Override
    public void restoreOrder(int[] originalOrder) {
        setColumnVisibility(childViews, originalOrder);
    }

    @Override
    public void onSearchTextChanged(View searchBar, String text) {
        // Typed text is forwarded unchanged as a TextEvent for this element id.
        TextEvent textEvent = new TextEvent(model5.getElementId(), text);
        listener.submitTextEvent(textEvent);
    }

    @Override
    public void onClick(View view) {
        // Relies on the tile's id equalling its current index, either from creation or from
        // assignIds.
        selectedIndex = view.getId();
        short answer = model5.getAnswer(selectedIndex);
        String type = model5.getAnswerId(selectedIndex);
        String hint = model5.getAnswerHint(selectedIndex);
        AnswerResponse response = new AnswerResponse(answer, type, hint);
        listener.submitAnswer(response, model5.getElementId());
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public void removeItem(int index, boolean doAnimate) {
        // The view is taken before it leaves childViews, so the same instance is then removed from
        // the container.
        View targetItem = childViews.get(index);
        // Later items shift down by one in both lists, so their ids are stale until assignIds
        // runs; doAnimate is ignored.
        childViews.remove(index);
        container.removeView(targetItem);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void insertItem(int index, boolean doAnimate) {
        // Builds the view the same way as the constructor and inserts it at the same index in both
        // lists, so later items shift up by one.
        View view = createItemView(index);
        childViews.add(index, view);
        container.addView(view, index);
    }

    @Override
    public Object getEventData() {
        return null;
    }

    @Override
    public void applyLayout(Size2 size) {

    }



    @Override
    public boolean isScrollable() {
        // Always reports not scrollable.
        return false;
    }

    @Override
    public void onResumeScreen() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public boolean handleBack(boolean enabled) {
        // Returns true regardless of enabled.
        return true;
    }

    @Override
    public void cleanup() {

    }
}
