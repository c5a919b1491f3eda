/*
 * Builds a menu screen from a LabelElement model in which each item is a button inflated from a
 * layout resource, with spacer views for items of type 9. Construction follows the same order as
 * the other menu screens, and the inflated screen layout also gets its scroll view state from the
 * model. Item creation goes through the inherited insertItem helper, and group refreshes run at
 * construction, in applyLayout and in refresh. A click submits the answer of the item whose index
 * equals the button's view id. assignIds leaves the children of deferred items with their existing
 * ids.
 */
package app.calendar.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.camera3.ClientProxy;
import app.synevel.screen.SynevelScreen;
import app.screen.base.ScrollingScreenView.SearchTextTask;
import app.ui.widget.WidgetDimens;
import app.ui.form.group.DismissListener;
import app.ui.list.ListItemClickListener;
import app.ui.spacer.SpacerView;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.listeners.ConfirmKeyListener;
import app.ui.listeners.FocusChangeListener;
import app.ui.searchbar.SearchBarListener;
import app.controller.event.input.TextEvent;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.core.event.view.ItemClickListener;
import app.common.engine.core.content.event.listener.RowListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.common.engine.core.content.event.listener.ValueChangeListener;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import app.model.element.LabelElement;
import app.session.engine.StartupDelegate;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

/**
 * Menu screen that shows its items as inflated buttons.
 */
public class MenuScreenView2 extends TaggedGroupContainer implements RowListener, ItemClickListener, ValueChangeListener, ActionButtonListener, ScreenEventListener, ListItemClickListener, View.OnClickListener, SearchBarListener {

    /**
     * The constructor's ScreenGroup cast to LabelElement; a group of another type throws
     * ClassCastException.
     */
    public final LabelElement model3;
    /**
     * The layout that holds the item views; getItemOffset measures from its top.
     */
    public final ViewGroup container;

    public MenuScreenView2(View parentScreen, ScreenGroup verticalMergeStream, boolean loadComplete, SynevelScreen backLinkSelection, DismissListener nextScreenAfterFollowUpSelection, StartupDelegate session, boolean expandToggleButton, Size2 flipAnimationEnabled) {
        super(parentScreen, verticalMergeStream, loadComplete, backLinkSelection, nextScreenAfterFollowUpSelection, session, expandToggleButton, flipAnimationEnabled);
        this.model3 = (LabelElement) verticalMergeStream;
        container = ViewFactory.createLinearLayout(getContext());
        ViewGroup targetLayout;
        if (hasSpecialLayout) {
            targetLayout = this;
            addHeaderBar(model3, this);
            attachSearchView(this, this, model3.getSearchOptions(), model3);
        } else {
            createHeaderBar(model3);
            attachSearchView(this, this, model3.getSearchOptions(), model3);
            View targetView = ViewFactory.inflateScreenLayout(model3);
            // The scroll view state is taken from the model before the layout is attached, and
            // only in the inflated-layout path.
            ViewStyles.applyScrollViewState(targetView, model3);
            addView(targetView);
            // A layout without SynevelScreenContent leaves targetLayout null, and the next addView
            // throws NullPointerException.
            targetLayout = targetView.findViewById(R.id.SynevelScreenContent);
        }
        if (!isTablet) {
            targetLayout.addView(ViewFactory.createSeparator());
        }
        addQuestionText(model3.getQuestionText(), targetLayout);
        // The item container is added after the separator and question text, so the buttons appear
        // below both.
        targetLayout.addView(container);
        String pendingText = model3.getSearchText();
        final int elementCount = model3.getItemCount();
        for (int i = 0; i < elementCount; i++) {
            // Iterates over each model index; an empty model leaves the container empty.
            insertItem(container, model3, model3, i);
        }
        focusIndex = model3.getFocusIndex();
        postSearchText(pendingText);
        // Runs with true at construction and from applyLayout, but with false from refresh.
        refreshGroups(model3, true);
        this.setContentDescription("MenuScreenView");
    }

    @Override
    public void applyLayout(Size2 size) {
        // The size is stored in the inherited model field, not in model3, before the groups are
        // refreshed again.
        this.model = size;
        refreshGroups(model3, true);
    }

    @Override
    public View findItemView(int index) {
        return childViews.get(index);
    }

    @Override
    public int getItemOffset(View child) throws Exception {
        // Uses the container's top rather than the child's parent, which gives the same result
        // only for views that sit directly in the container; a container at 50 and a child at 25
        // give 75.
        ViewGroup linearLayout = container;
        int offset = linearLayout.getTop() + child.getTop();
        return offset;
    }

    @Override
    public void refresh() {
        // Refreshes groups with false and updates search visibility, without rebinding any button.
        refreshGroups(model3, false);
        updateSearchVisibility(model3);
    }

    @Override
    public void showText(String text) {
        post(new SearchTextTask(this, text));
    }

    @Override
    public View createItemView(int i) {
        View view;
        // item type 9 is shown as a spacer
        if (model3.getItemType(i) != 9) {
            LabelElement labelElement = model3;
            // Inflating with a null root drops the layout_ attributes of the resource's root view,
            // so the layout params are set explicitly below.
            LayoutInflater inflater = ClientProxy.getInstance().getLayoutInflater();
            LinearLayout column = (LinearLayout) inflater.inflate(R.layout.synevel_screens_layout_button, null);
            // The button's id is its index at creation; onClick reads it back to find the model
            // item.
            column.setId(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Default margins go into the params before they are attached, so every button starts
            // with the same spacing.
            ViewStyles.setMarginsFromDefaults(params);
            column.setLayoutParams(params);
            column.setOnKeyListener(new ConfirmKeyListener());
            column.setOnFocusChangeListener(new FocusChangeListener());
            // The minimum height keeps each button at least the icon size tall, even with short
            // text.
            column.setMinimumHeight(WidgetDimens.iconSize);
            ViewFactory.bindMenuButton(column, labelElement, i);
            column.setOnClickListener(this);
            view = column;
        }
        else {
            // Spacers get their margins and padding only later, in updateItemView.
            SpacerView spacerView = ViewFactory.createSpacerView(getContext(), model3, i);
            view = spacerView;
        }
        return view;
    }

    @Override
    public void updateItemView(int index) {
        // Deferred and pending items only record their flag byte in pendingGroupIds; their view is
        // left as it is.
        if (model3.isDeferredItem(index)) {
            pendingGroupIds.add(Byte.valueOf(model3.getItemFlag(index)));
        }
        else if (model3.isPendingItem(index)) {
            pendingGroupIds.add(Byte.valueOf(model3.getItemFlag(index)));
        }
        else {
            View view = childViews.get(index);
            if (model3.getItemType(index) != 9) {
                // Assumes the item is still a button; an item whose type changed to or from 9
                // after creation would fail this cast.
                LinearLayout column = (LinearLayout) view;
                LabelElement labelElement = model3;
                ViewFactory.bindMenuButton(column, labelElement, index);
            }
            else {
                SpacerView spacerView = (SpacerView) view;
                spacerView.bind(model3, index);
            }
            // Margins and padding from the model override the defaults set at creation.
            ViewStyles.applyMarginsToViews(model3.getMargins(index), view);
            ViewStyles.applyPaddingToViews(model3.getPadding(index), view);
        }
    }

    @Override
    public void onItemClick(int position, Object object) {
        selectedIndex = position;
        // The position indexes the model directly, and the object argument is ignored.
        short answer = model3.getAnswer(selectedIndex);
        String type = model3.getAnswerId(selectedIndex);
        String hint = model3.getAnswerHint(selectedIndex);
        AnswerResponse response = new AnswerResponse(answer, type, hint);
        listener.submitAnswer(response, model3.getElementId());
    }

    @Override
    public void assignIds() {
        int counter = 0;
        for (View view : childViews) {
            view.setId(counter);
            // For a deferred item only the item view is renumbered, and its children keep their
            // previous ids; at index 4, for example, the view gets id 4 and its children stay as
            // they were.
            if (view instanceof ViewGroup && !model3.isDeferredItem(counter)) {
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
        TextEvent textEvent = new TextEvent(model3.getElementId(), text);
        // Forwards the typed text for this element id with no local filtering.
        listener.submitTextEvent(textEvent);
    }

    @Override
    public void onClick(View view) {
        // Depends on the id being the current index, as set at creation or by assignIds.
        selectedIndex = view.getId();
        short answer = model3.getAnswer(selectedIndex);
        String type = model3.getAnswerId(selectedIndex);
        String hint = model3.getAnswerHint(selectedIndex);
        AnswerResponse response = new AnswerResponse(answer, type, hint);
        listener.submitAnswer(response, model3.getElementId());
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public void removeItem(int index, boolean doAnimate) {
        // doAnimate is ignored; the inherited helper removes the view from the container.
        removeItem(container, index);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void insertItem(int index, boolean doAnimate) {
        // Same helper as the constructor; doAnimate has no effect.
        insertItem(container, model3, model3, index);
    }

    @Override
    public Object getEventData() {
        return null;
    }

    @Override
    public boolean isScrollable() {
        // Reports not scrollable in every case.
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
        // Returns true for any value of enabled.
        return true;
    }

    @Override
    public void cleanup() {

    }
}
