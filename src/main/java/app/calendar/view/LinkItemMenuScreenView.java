/*
 * Builds a menu screen from a ButtonElement model as a vertical list of link items, with spacer
 * views for items of type 9. The constructor lays out the header, search view, optional separator,
 * question text and the item container. It then fills the container through the inherited
 * insertItem helper. Later structural changes arrive through insertItem and removeItem, and
 * content changes through updateItemView. A click on an item submits an AnswerResponse built from
 * that item's answer, answer id and hint. onClick finds the item by reading its index back from
 * the view id that assignIds sets.
 */
package app.calendar.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.synevel.screen.SynevelScreen;
import app.screen.base.ScrollingScreenView.SearchTextTask;
import app.ui.form.group.DismissListener;
import app.ui.linkitem.LinkItemView;
import app.ui.list.ListItemClickListener;
import app.ui.spacer.SpacerView;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.searchbar.SearchBarListener;
import app.controller.event.input.TextEvent;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.core.event.view.ItemClickListener;
import app.common.engine.core.content.event.listener.RowListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.common.engine.core.content.event.listener.ValueChangeListener;
import app.layout.style.Orientation;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import app.model.element.ButtonElement;
import app.error.input.KeyListener;
import app.session.engine.StartupDelegate;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

/**
 * Menu screen that shows its items as link items.
 */
public class LinkItemMenuScreenView extends TaggedGroupContainer implements KeyListener, RowListener, ItemClickListener, ValueChangeListener, ActionButtonListener, ScreenEventListener, ListItemClickListener, View.OnClickListener, SearchBarListener {
        /**
         * Holds only the item views, so the indexes given to insertItem and removeItem are
         * positions in this layout, not in the whole screen.
         */
        public final ViewGroup container;
    /**
     * The same object as the ScreenGroup passed to the constructor, cast to ButtonElement; a group
     * of another type makes the constructor throw ClassCastException.
     */
    public final ButtonElement model4;

    public LinkItemMenuScreenView(View parentScreen, ScreenGroup verticalMergeStream, boolean loadComplete, SynevelScreen backLinkSelection, DismissListener nextScreenAfterFollowUpSelection, StartupDelegate session, boolean expandToggleButton, Size2 flipAnimationEnabled) {
        super(parentScreen, verticalMergeStream, loadComplete, backLinkSelection, nextScreenAfterFollowUpSelection, session, expandToggleButton, flipAnimationEnabled);
        this.model4 = (ButtonElement) verticalMergeStream;
        container = ViewFactory.createLinearLayout(getContext());
        ViewGroup targetLayout;
        // With the special layout everything goes straight into this view; otherwise it goes into
        // the SynevelScreenContent view of the inflated screen layout.
        if (hasSpecialLayout) {
            targetLayout = this;
            addHeaderBar(model4, this);
            attachSearchView(this, this, model4.getSearchOptions(), model4);
        } else {
            createHeaderBar(model4);
            attachSearchView(this, this, model4.getSearchOptions(), model4);
            // The inflated layout must contain a view with id SynevelScreenContent, otherwise
            // targetLayout is null and the addView calls below throw NullPointerException.
            View targetView = ViewFactory.inflateScreenLayout(model4);
            addView(targetView);
            targetLayout = targetView.findViewById(R.id.SynevelScreenContent);
        }
        // Added before the question text, so the separator sits above it.
        if (!isTablet) {
            targetLayout.addView(ViewFactory.createSeparator());
        }
        addQuestionText(model4.getQuestionText(), targetLayout);
        // The container goes in after the question text, so the items appear below it.
        targetLayout.addView(container);
        // The model's search text is read before the items are built and handed to postSearchText
        // only after the item list and focus index are set.
        String pendingText = model4.getSearchText();
        final int elementCount = model4.getItemCount();
        // One call per model index from 0 to count minus one; a count of 0 leaves the container
        // attached but empty.
        for (int i = 0; i < elementCount; i++) {
            insertItem(container, model4, model4, i);
        }
        focusIndex = model4.getFocusIndex();
        postSearchText(pendingText);
        // Passes true here at construction, while refresh passes false.
        refreshGroups(model4, true);
        this.setContentDescription("LinkItemMenuScreenView");
    }

    @Override
    public View findItemView(int index) {
        // The index is a position in childViews, the same list assignIds numbers.
        return childViews.get(index);
    }

    @Override
    public int getItemOffset(View child) throws Exception {
        // The offset is measured from the parent's own origin, so it is the parent's top plus the
        // child's top; a container at 120 and a child at 40 give 160.
        View linearLayout = (View) child.getParent();
        int offset = linearLayout.getTop() + child.getTop();
        return offset;
    }

    @Override
    public void refresh() {
        // Only reruns the group refresh and search visibility; item contents are rebound through
        // updateItemView instead.
        refreshGroups(model4, false);
        updateSearchVisibility(model4);
    }

    @Override
    public void showText(String text) {
        // View.post queues the task on the UI thread, so the search text is applied after the
        // current layout pass rather than immediately.
        post(new SearchTextTask(this, text));
    }

    @Override
    public View createItemView(int i) {
        View view;
        // item type 9 is shown as a spacer
        if (model4.getItemType(i) != 9) {
            // No id is set here, and onClick takes the item index from the view id, which
            // assignIds sets; the spacer branch gets no click listener.
            LinkItemView linkItemView = ViewFactory.createLinkItemView(getContext(), model4, i);
            linkItemView.setOnClickListener(this);
            // Only link items get margins and padding at creation; a spacer gets them the first
            // time updateItemView runs for it.
            ViewStyles.applyMarginsToViews(model4.getMargins(i), linkItemView);
            ViewStyles.applyPaddingToViews(model4.getPadding(i), linkItemView);
            view = linkItemView;
        }
        else {
            SpacerView spacerView = ViewFactory.createSpacerView(getContext(), model4, i);
            view = spacerView;
        }
        return view;
    }

    @Override
    public void updateItemView(int index) {
        // Deferred and pending items only record their flag byte in pendingGroupIds; their view is
        // left as it is.
        if (model4.isDeferredItem(index)) {
            pendingGroupIds.add(Byte.valueOf(model4.getItemFlag(index)));
        }
        else if (model4.isPendingItem(index)) {
            pendingGroupIds.add(Byte.valueOf(model4.getItemFlag(index)));
        }
        else {
            // The cast assumes the item's type has not crossed 9 since its view was built; a view
            // created as a spacer cannot be rebound as a link item, or the other way round.
            View view = childViews.get(index);
            if (model4.getItemType(index) != 9) {
                LinkItemView linkItemView = (LinkItemView) view;
                ViewFactory.bindLinkItemView(linkItemView, model4, index);
            }
            else {
                SpacerView spacerView = (SpacerView) view;
                spacerView.bind(model4, index);
            }
            // Margins and padding are reapplied for both view kinds after binding.
            ViewStyles.applyMarginsToViews(model4.getMargins(index), view);
            ViewStyles.applyPaddingToViews(model4.getPadding(index), view);
        }
    }

    @Override
    public int measureText(String label, Orientation orientation) {
        Context context = getContext();
        return ViewFactory.measureText(label, orientation, context);
    }

    @Override
    public void onItemClick(int position, Object object) {
        // The position is used directly as the model index; the clicked object is ignored.
        selectedIndex = position;
        short answer = model4.getAnswer(selectedIndex);
        String type = model4.getAnswerId(selectedIndex);
        String hint = model4.getAnswerHint(selectedIndex);
        AnswerResponse response = new AnswerResponse(answer, type, hint);
        // The answer goes to the inherited listener tagged with this element's id, so the handling
        // of the choice happens outside this view.
        listener.submitAnswer(response, model4.getElementId());
    }

    @Override
    public void assignIds() {
        // Each item gets its position in childViews as its id, and the direct children of a
        // ViewGroup item get the same id; for the third item, the item and each of its children
        // get 2. Deeper descendants keep their ids.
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
        // Typed text is not filtered here; it is forwarded as a TextEvent keyed by the element id.
        TextEvent textEvent = new TextEvent(model4.getElementId(), text);
        listener.submitTextEvent(textEvent);
    }

    @Override
    public void onClick(View view) {
        // The view id stands for the item index, so this path reaches the same model lookups as
        // onItemClick.
        selectedIndex = view.getId();
        short answer = model4.getAnswer(selectedIndex);
        String type = model4.getAnswerId(selectedIndex);
        String hint = model4.getAnswerHint(selectedIndex);
        AnswerResponse response = new AnswerResponse(answer, type, hint);
        listener.submitAnswer(response, model4.getElementId());
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public void removeItem(int index, boolean doAnimate) {
        // doAnimate is ignored; removal always goes through the inherited helper on the container.
        removeItem(container, index);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void insertItem(int index, boolean doAnimate) {
        // Uses the same helper as the constructor, with the model passed for both model arguments,
        // and ignores doAnimate.
        insertItem(container, model4, model4, index);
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
        // Returns false regardless of content size.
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
        // Returns true whatever enabled holds.
        return true;
    }

    @Override
    public void cleanup() {

    }
}
