/*
 * Builds a screen of checkbox rows and spacer rows from a WidgetElement model, and turns
 * selections and search input into queued events. The constructor lays out the header, the search
 * bar, an optional separator and the question text. It then calls insertItem for every model item,
 * so the items list and the CheckBoxContainer children hold the same views in the same order.
 * insertItem, removeItem and updateItemView all rely on that shared index, and assignIds renumbers
 * the view ids after the lists change.
 */
package app.calendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.synevel.screen.Callback;
import app.synevel.screen.SynevelScreen;
import app.screen.base.ScrollingScreenView;
import app.screen.base.ScrollingScreenView.SearchTextTask;
import app.ui.widget.WidgetDimens;
import app.ui.form.group.DismissListener;
import app.ui.list.CheckBoxContainer;
import app.ui.list.SelectionItemView;
import app.ui.list.SelectionListener;
import app.ui.spacer.SpacerView;
import app.ui.searchbar.SearchBarListener;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import app.model.element.WidgetElement;
import app.controller.event.input.TextEvent;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.core.event.view.ItemClickListener;
import app.common.engine.core.content.event.listener.RowListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.common.engine.core.content.event.listener.ValueChangeListener;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.session.engine.StartupDelegate;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The view registers itself as the listener for its own rows and search bar, so callbacks from the
 * views built here arrive in the methods below.
 */
public class MultiSelectScreenView extends ScrollingScreenView implements RowListener, ItemClickListener, ValueChangeListener, ActionButtonListener, ScreenEventListener, SearchBarListener, SelectionListener {

    /**
     * The screen group is cast once in the constructor; a group that is not a WidgetElement fails
     * there with a ClassCastException.
     */
    public final WidgetElement model;
    public CheckBoxContainer selectionLayout;
    /**
     * Holds the row views in display order, parallel to selectionLayout's children, so one model
     * index picks out the same view in both.
     */
    public List<View> items = new ArrayList<>();

    public MultiSelectScreenView(View headerLayout, ScreenGroup screenGroup, boolean hasSpecialLayout, SynevelScreen eventListener, DismissListener dismissListener, StartupDelegate rwbFormActivity, boolean isEmbedded) {
        super(headerLayout, screenGroup, hasSpecialLayout, eventListener, dismissListener, rwbFormActivity, isEmbedded);

        model = (WidgetElement) screenGroup;

        ViewGroup contentView;

        // With the special layout, rows go straight into this view. Otherwise a scroll layout is
        // inflated and rows go into its SynevelScreenContent child, which the later addView calls
        // need to be present.
        if (this.hasSpecialLayout) {
            addHeaderBar(model, this);
            attachSearchView(this, this, model.getSearchMode(), model);
            contentView = this;
        } else {
            createHeaderBar(model);
            attachSearchView(this, this, model.getSearchMode(), model);
            ScrollView scroller = ViewFactory.inflateScreenLayout(model);
            addView(scroller);
            contentView = (ViewGroup) scroller.findViewById(R.id.SynevelScreenContent);
        }

        // searchEnabled is read after attachSearchView has run, and a separator is added only when
        // the search bar is not enabled.
        if (!this.searchEnabled) {
            contentView.addView(ViewFactory.createSeparator());
        }

        addQuestionText(model.getQuestionText(), contentView);

        selectionLayout = new CheckBoxContainer(getContext());
        // FOCUS_BEFORE_DESCENDANTS lets the container take focus before any of its rows.
        selectionLayout.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        contentView.addView(selectionLayout);

        // The search text is read before any rows exist. It is applied through a posted task only
        // after every row is built and focusIndex is set.
        String searchText = model.getSearchText();
        int nrElements = model.getItemCount();
        // Items are inserted in ascending index order, so each insert lands at the end of both the
        // list and the container.
        for (int i = 0; i < nrElements; i++) {
            insertItem(i, true);
        }

        this.focusIndex = model.getFocusIndex();
        postSearchText(searchText);

        setContentDescription("MultiSelectScreenView");
    }

    @Override
    public View findItemView(int index) {
        // Indexes into the row list, so an index outside the rows built so far throws
        // IndexOutOfBoundsException.
        return items.get(index);
    }

    @Override
    public int getItemOffset(View itemView) throws Exception {
        // Adds the parent's top to the row's top, giving the row's offset inside the parent's own
        // parent. For example, a container top of 40 and a row top of 120 give 160.
        View sc = (View) itemView.getParent();
        int result = sc.getTop();
        result += itemView.getTop();
        return result;
    }

    @Override
    public void refresh() {
        updateSearchVisibility(model);
    }

    @Override
    public void postSearchText(String text) {
        // The task is queued on the view's message queue, so the search runs after the current
        // call returns rather than at once.
        post(new SearchTextTask(this, text));
    }

    @Override
    public void updateItemView(int index) {
        // Reads the container child at the model index, which is correct only while items and
        // selectionLayout stay aligned. A type 9 item must be a SpacerView and any other type a
        // SelectionItemView, or the cast fails.
        View view = selectionLayout.getChildAt(index);
        int type = model.getItemType(index);
        if (type != 9) {
            SelectionItemView checkboxRadioButton = (SelectionItemView) view;
            Settings2 settings = model.getSettings();
            Metrics m = model.getMetrics();
            boolean textAppearance = model.getTextAppearance(index);
            // A fresh background is built on each update, the same way insertItem builds it, so a
            // changed text appearance also changes the checkbox background.
            StateListDrawable checkBoxBackgroundDrawable = ViewFactory.createSelectionBackground(false, settings, m, textAppearance, false);
            checkboxRadioButton.compoundButton.setBackground(checkBoxBackgroundDrawable);
            checkboxRadioButton.updateSelectionState(model.isSelected(index), model.getTextAppearance(index), model.getIcon(index), model.getTextStyle(index), model.getAppearance(index));
            checkboxRadioButton.getSelectionItemTextView().setText(model.getItemText(index));
            checkboxRadioButton.updateExtraText(model.getExtraText(index), model.getExtraTextFormat(index), model.getExtraTextOption(index));
            boolean itemBg = model.hasItemBackground(index);
            int altColor = model.getItemBackgroundColor(index);
            // Without an item background, the row's background is removed entirely rather than
            // reset.
            if (itemBg) {
                checkboxRadioButton.setBackgroundColor(altColor);
            } else {
                checkboxRadioButton.setBackground(null);
            }
            // Margins and padding are applied after the row content, so they are the last layout
            // values written on each update.
            ViewStyles.applyMarginsToViews(model.getMargins(index), view);
            ViewStyles.applyPaddingToViews(model.getPadding(index), view);
        } else {
            SpacerView spacerView = (SpacerView) view;
            spacerView.bind(model, index);
        }
    }

    @Override
    public void assignIds() {
        // Renumbers every row to its current position. insertItem sets each id only at creation,
        // so after row 1 is removed, the row with id 2 sits at position 1 until this runs.
        int count = items.size();
        for (int i = 0; i < count; i++) {
            View v = items.get(i);
            v.setId(i);
        }
    }

    @Override
    public void onSelectionItemChanged(View clickView, int index, boolean isSelected) {
        // An unselected row answers with an empty title, so only the selected state carries the
        // item text.
        String title = isSelected ? model.getItemText(index) : "";
        AnswerResponse response = new AnswerResponse(model.getAnswerKey(index), model.getAnswerClientKey(index), title);
        // The answer is wrapped in a menu item built from the item's action and queued, not sent
        // directly.
        listener.enqueue(createMenuItem(model.getItemAction(index), response));
    }

    @Override
    public void restoreOrder(int[] selectedIndizes) {
        // Passes all row views and the given indexes to setColumnVisibility.
        setColumnVisibility(items, selectedIndizes);
    }

    @Override
    public void onSearchTextChanged(View clickView, String text) {
        // Each change is queued as a TextEvent carrying this screen's id and the whole current
        // text.
        TextEvent event = new TextEvent(model.getScreenId(), text);
        listener.enqueue(event);
    }

    @Override
    public void removeItem(int index, boolean isSelected) {
        // Removes the view from the container and from the list at the same index to keep them
        // aligned. The ids of later rows keep their old values until assignIds runs.
        View v = items.get(index);
        selectionLayout.removeView(v);
        items.remove(index);
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void insertItem(int index, boolean isSelected) {
        View view;
        // type 9 items are separators, everything else is a checkbox row
        if (model.getItemType(index) != 9) {
            Context context = getContext();
            Settings2 settings = model.getSettings();
            Metrics m = model.getMetrics();
            // The parent listener is handed to the row as its resource loader.
            Callback resourceLoader = parentListener;
            String matchString = model.getMatchText(index);
            boolean displayReason = model.isReasonDisplayed(index);
            StateListDrawable checkBoxBackgroundDrawable = ViewFactory.createSelectionBackground(false, settings, m, model.getTextAppearance(index), false);
            // Every non-spacer row is built as a checkbox with text, with this view passed as its
            // listener.
            SelectionItemView itemView = new SelectionItemView(context, SelectionItemView.ItemType.CHECKBOX_WITHTEXT, index, model.getItemText(index), model.isSelected(index),
                    model.getIcon(index), checkBoxBackgroundDrawable, m.getTextColor(), model.getTextAppearance(index),
                    this, resourceLoader, matchString, displayReason);
            itemView.setId(index);
            itemView.addExtraText(model.getExtraText(index), model.getExtraTextFormat(index), model.getExtraTextOption(index));
            // Fixed padding is set before the model's own padding is applied at the end of this
            // method.
            itemView.setPadding(WidgetDimens.paddingTiny, WidgetDimens.spacingTiny, WidgetDimens.spacingSmall, WidgetDimens.spacingMicro);

            TextView tv = itemView.getSelectionItemTextView();
            Orientation labelOrientation = model.getTextStyle(index);
            byte appearance = model.getAppearance(index);
            // The label's orientation supplies both the text style and the text color.
            ViewStyles.styleText(tv, labelOrientation, appearance, labelOrientation.color);
            boolean itemBg = model.hasItemBackground(index);
            int altColor = model.getItemBackgroundColor(index);
            if (itemBg) {
                itemView.setBackgroundColor(altColor);
            } else {
                itemView.setBackground(null);
            }
            // Keeps each row at least one icon size tall.
            itemView.setMinimumHeight(WidgetDimens.iconSize);

            view = itemView;

        } else {
            view = ViewFactory.createSpacerView(getContext(), model, index);
        }
        // The view is inserted into the list and the container at the same index so both orders
        // match. An index past the current size throws.
        items.add(index, view);
        selectionLayout.addView(view, index);

        // Margins and padding are applied after addView, when the container has already given the
        // view its layout params.
        ViewStyles.applyMarginsToViews(model.getMargins(index), view);
        ViewStyles.applyPaddingToViews(model.getPadding(index), view);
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
    public void onActionClick() {

    }

    @Override
    public void applyLayout(Size2 size) {

    }

    @Override
    public void onResumeScreen() {

    }

    @Override
    public Object getEventData() {
        return null;
    }

    @Override
    public boolean handleBack(boolean doRequery) {
        return true;
    }
}
