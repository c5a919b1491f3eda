/*
 * Shows a menu question: a header and optional search view, a spacer on non-tablets, the question
 * text, then an ElementGroup filled with one view per model item. Item views come from
 * createItemView as element layouts or spacers, are refreshed by updateItemView and get their row
 * index as view id through assignIds. A click on an item or its inner views turns that id into an
 * AnswerResponse for listener.onAnswer, and search edits go to listener.onTextEvent. Search text
 * from the model is posted after the items are built, then the groups are refreshed.
 */
package app.calendar.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.model.element.CompositeElement;
import app.synevel.screen.SynevelScreen;
import app.screen.base.ScrollingScreenView.SearchTextTask;
import app.session.engine.StartupDelegate;
import image.header.view.ViewFactory;
import app.ui.form.group.DismissListener;
import app.ui.form.group.Listener;
import app.ui.form.group.element.ElementGroup;
import app.ui.form.group.element.ElementView;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.searchbar.SearchBarListener;
import app.ui.spacer.SpacerView;
import app.controller.event.input.TextEvent;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.ui.form.group.ItemClickListener;
import app.common.engine.core.content.event.listener.RowListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.common.engine.core.content.event.listener.ValueChangeListener;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;

import com.zenlaro.client.android.muve.street.app.R;

public class MenuScreenView extends TaggedGroupContainer
        implements RowListener, ItemClickListener, ValueChangeListener,
        ActionButtonListener, ScreenEventListener, Listener,
        View.OnClickListener, SearchBarListener {


    /**
     * Same object as the constructor's screen, cast; all item queries read from it.
     */
    public final CompositeElement screenModel;
    /**
     * Holds all item views; it is added to the content group after the question text, so the items
     * follow it.
     */
    public final ElementGroup itemContainer;

    public MenuScreenView(View parent, ScreenGroup screen, boolean showElementBounds,
                          SynevelScreen callbacks,
                          DismissListener screenRequestListener, StartupDelegate back,
                          boolean searchEnabled, Size2 screenState) {
        super(parent, screen, showElementBounds, callbacks, screenRequestListener,
                back, searchEnabled, screenState);
        screenModel = (CompositeElement) screen;
        itemContainer = new ElementGroup(getContext());
        ViewGroup contentGroup;
        // A special layout uses this view as the content group; otherwise a group view is inflated
        // and its SynevelScreenContent child takes the content. The search view is attached in
        // both cases.
        if (hasSpecialLayout) {
            contentGroup = this;
            addHeaderBar(screenModel, this);
            attachSearchView(this, this, screenModel.isSearchEnabled(), screenModel);
        } else {
            createHeaderBar(screenModel);
            attachSearchView(this, this, screenModel.isSearchEnabled(), screenModel);
            View groupLayout = ViewFactory.inflateScreenLayout(screenModel);
            addView(groupLayout);
            contentGroup = (ViewGroup) groupLayout.findViewById(R.id.SynevelScreenContent);
        }

        // The extra spacer is added only on non-tablet devices, and it comes before the question
        // text.
        if (!isTablet) {
            View spacer = ViewFactory.createSpacer();
            contentGroup.addView(spacer);
        }

        String questionText = screenModel.getQuestionText();
        addQuestionText(questionText, contentGroup);

        // add the empty container for the menu items
        contentGroup.addView(itemContainer);
        // Read before the items are inserted but passed to postSearchText only after them.
        String columnsString = screenModel.getSearchText();

        int itemCount = screenModel.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            insertItem(itemContainer, screenModel, screenModel, i);
        }

        focusIndex = screenModel.getFocusIndex();
        postSearchText(columnsString);
        // The constructor passes true here, as applyLayout does, while refresh passes false.
        refreshGroups(screenModel, true);
        setContentDescription("MenuScreenView");
    }

    @Override
    public void applyLayout(Size2 screenState) {
        // The new screen state goes into the inherited model field, then the groups are rebuilt
        // with the same flag as in the constructor.
        this.model = screenState;
        refreshGroups(screenModel, true);
    }

    @Override
    public void onItemClicked(View itemView, Object eventData) {
        // The clicked view's id is the row index set by createItemView or assignIds; it picks the
        // question id, answer id and answer text for the answer sent with this screen's id.
        selectedIndex = itemView.getId();

        AnswerResponse data = new AnswerResponse(screenModel.getQuestionId(selectedIndex),
                screenModel.getAnswerId(selectedIndex), screenModel.getAnswerText(selectedIndex));
        listener.onAnswer(data, screenModel.getScreenId());

    }

    @Override
    public View findItemView(int index) {
        return childViews.get(index);
    }


    @Override
    public int getItemOffset(View thisItemView) throws Exception {
        // The offset is the container's top plus the item's top within it; for example, 200 + 48
        // gives 248.
        return itemContainer.getTop() + thisItemView.getTop();
    }


    @Override
    public void refresh() {
        refreshGroups(screenModel, false);
        updateSearchVisibility(screenModel);
    }

    @Override
    public boolean handleBack(boolean activity) {
        return true;
    }

    @Override
    public void showText(String text) {
        post(new SearchTextTask(this, text));
    }


    //region row listener
    @Override
    public View createItemView(int position) {
        // element type 9 is a group placeholder
        if (screenModel.getElementType(position) != 9) {
            // Editable items are passed false for showEnabledIcons, and non-editable ones true.
            boolean showEnabledIcons = !screenModel.isEditable(position);
            LinearLayout layoutContainer = ViewFactory.createElementLayout(getContext(), screenModel, showEnabledIcons, position, this, screenModel.getStyle());
            // Using the row index as id lets onClick and onItemClicked map the view back to the
            // model.
            layoutContainer.setId(position);
            return layoutContainer;
        } else {
            return ViewFactory.createSpacerView(getContext(), screenModel, position);
        }
    }

    @Override
    public void updateItemView(int index) {

        // Only unlocked, editable items add their group id to pendingGroupIds; margins and padding
        // are still reapplied for every element type.
        if (!screenModel.isLocked(index) && screenModel.isEditable(index)) {
            pendingGroupIds.add(screenModel.getGroupId(index));
        }
        byte elementType = screenModel.getElementType(index);
        View itemView = childViews.get(index);

        switch (elementType) {
            case 9:
                ((SpacerView) itemView).bind(screenModel, index);
                break;
            case 33:
                // composite elements are not bound here
                break;
            default:
                ViewFactory.bindItemView((ElementView) itemView, screenModel, index);
                break;
        }
        ViewStyles.applyMarginsToViews(screenModel.getMargins(index), itemView);
        ViewStyles.applyPaddingToViews(screenModel.getPadding(index), itemView);
    }

    @Override
    public void assignIds() {
        int id = 0;
        for (View itemView : childViews) {
            itemView.setId(id);
            // Unlocked rows also give their direct children the row id, so a click on an inner
            // child maps to the same row; children of locked rows and deeper descendants keep
            // their ids.
            if (itemView instanceof ViewGroup && !screenModel.isLocked(id)) {
                ViewGroup layout = (ViewGroup) itemView;
                for (int i = 0; i < layout.getChildCount(); ++i) {
                    layout.getChildAt(i).setId(id);
                }
            }
            id++;
        }
    }

    @Override
    public void applyOrder(int[] order) {
        setColumnVisibility(childViews, order);
    }
    //endregion

    //region search
    @Override
    public void onSearchTextChanged(View searchView, String queryText) {
        // This method does no filtering itself; it only forwards the query with the screen id.
        TextEvent data = new TextEvent(screenModel.getScreenId(), queryText);
        listener.onTextEvent(data);
    }
    //endregion

    @Override
    public void onClick(View view) {
        // Same mapping as onItemClicked: the view id gives the row index, which gives the answer.
        selectedIndex = view.getId();
        AnswerResponse data = new AnswerResponse(screenModel.getQuestionId(selectedIndex),
                screenModel.getAnswerId(selectedIndex), screenModel.getAnswerText(selectedIndex));
        listener.onAnswer(data, screenModel.getScreenId());
    }


    @Override
    public void release() {
        super.release();
    }

    @Override
    public void removeItem(int index, boolean isEnabled) {
        // Removal and insertion both delegate to the inherited helpers with itemContainer and
        // ignore isEnabled.
        removeItem(itemContainer, index);
    }

    @Override
    public void insertItem(int index, boolean isEnabled) {
        insertItem(itemContainer, screenModel, screenModel, index);
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public void onResumeScreen() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public Object getEventData() {
        return null;
    }

    @Override
    public void cleanup() {

    }

    @Override
    public boolean hasFooter() {
        return true;
    }
}
