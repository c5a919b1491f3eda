/*
 * Shows a single-choice list of model items as radio-button rows in a RadioButtonContainer, with a
 * search view above. The constructor builds the header, search view and content group, inserts one
 * view per model item in order, updates the selection, takes the focus index from the model and
 * posts the search text. itemViews mirrors the container's children index for index: insertItem,
 * removeItem and updateItemView all address a row by the same offset in both. A row click enqueues
 * a menu-item event carrying that item's key, client key and label, and a search text change
 * enqueues a TextEvent. selectedIndex holds the selected row found during insertion, which tablets
 * focus on resume.
 */
package app.calendar.view;

import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.synevel.screen.SynevelScreen;
import app.screen.base.ScrollingScreenView;
import app.screen.base.ScrollingScreenView.SearchTextTask;
import app.ui.widget.WidgetDimens;
import app.ui.form.group.DismissListener;
import app.ui.searchbar.SearchBarListener;
import app.ui.list.RadioButtonContainer;
import app.ui.list.SelectionItemView;
import app.ui.spacer.SpacerView;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import image.header.view.ViewFactory;
import app.session.engine.StartupDelegate;
import app.controller.event.input.TextEvent;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.ui.form.group.ItemClickListener;
import app.common.engine.core.content.event.listener.RowListener;
import app.layout.style.Orientation;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ScreenGroup;
import app.model.element.StyledElement;

import com.zenlaro.client.android.muve.street.app.R;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectScreen extends ScrollingScreenView implements ItemClickListener, RowListener,
        ActionButtonListener, BarcodeInputListener, SearchBarListener {

    public int selectedIndex;
    public final StyledElement model;
    public List<View> itemViews;
    public RadioButtonContainer itemGroup;

    public SingleSelectScreen(View dimensions, ScreenGroup baseScreen, boolean tablet, SynevelScreen listener, DismissListener dismissListener, StartupDelegate startupDelegate, boolean multiOrderedSelect) {
        super(dimensions, baseScreen, tablet, listener, dismissListener, startupDelegate, multiOrderedSelect);

        // The default is 0. insertItem overwrites it for each selected row, so if several rows are
        // selected, the last one inserted wins.
        selectedIndex = 0;
        model = (StyledElement) baseScreen;

        itemViews = new ArrayList<>();

        //content group
        final ViewGroup contentGroup;
        // In the special layout, rows go straight into this screen. Otherwise they go into the
        // SynevelScreenContent group of the inflated scroll view, added after the search view.
        if (hasSpecialLayout) {
            //add header view
            addHeaderBar(model, this);
            //add quantity layout
            attachSearchView(this, this, model.isQuantityMode(), model);

            //content group
            contentGroup = this;
        } else {
            //create classic header bar
            createHeaderBar(model);

            //add quantity layout after initializing header bar
            attachSearchView(this, this, model.isQuantityMode(), model);

            //scroll view
            ScrollView scrollView = ViewFactory.inflateScreenLayout(model);
            this.addView(scrollView);

            contentGroup = (ViewGroup) scrollView.findViewById(R.id.SynevelScreenContent);
        }


        //add dummy view on non-tablet devices
        if (!isTablet) {
            // On phones, a focus view from ViewFactory is placed first in the content, ahead of
            // the question text; tablets skip it.
            View dummyView = ViewFactory.createFocusView();
            contentGroup.addView(dummyView);
        }
        //add question text
        addQuestionText(model.getQuestionText(), contentGroup);

        //add radio button container
        itemGroup = new RadioButtonContainer(this.getContext(), this);
        // FOCUS_BEFORE_DESCENDANTS lets the container take focus itself before offering it to any
        // of its rows.
        itemGroup.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        contentGroup.addView(itemGroup);


        final String searchText = model.getSearchText();

        final int count = this.model.getItemCount();
        if (count > 0) {
            // Items are inserted in ascending order, so each index equals the current size of
            // itemViews and the container's child count, a valid insert position. A count of 0
            // leaves both empty.
            for (int i = 0; i < count; i++) {
                insertItem(i, true);
            }
        }
        if (itemGroup != null) {
            // The selection is updated once, after all rows exist, rather than once per inserted
            // row.
            itemGroup.updateSelection();
        }
        focusIndex = this.model.getFocusIndex();

        postSearchText(searchText);

        setContentDescription("SingleSelectScreenView");
    }

    @Override
    public void onResumeScreen() {
        // In quantity mode focus is left alone. On tablets with rows, focus goes to the row at
        // selectedIndex; getChildAt returns null for an index past the last child, which the null
        // check covers.
        if (model.isQuantityMode()) {
            //do nothing
        } else if (isTablet && itemGroup != null && itemGroup.getChildCount() > 0) {
            //get view
            View v = itemGroup.getChildAt(selectedIndex);
            if (v != null) {
                //request focus for the view
                v.requestFocus();
            }
        }
    }


    @Override
    public void onItemClicked(View view, Object o) {
        if (view instanceof SelectionItemView) {
            // The row's view id is used as the model item index; assignIds sets each row's id to
            // its position in itemViews.
            int key = ((SelectionItemView) view).getId();
            final AnswerResponse response = new AnswerResponse(
                    this.model.getItemKey(key), this.model.getItemClientKey(key),
                    this.model.getItemLabel(key)
            );
            // The event type is read per item, so different rows can produce different event
            // types.
            listener.enqueue(createMenuItem(model.getItemEventType(key), response));
        }
    }

    @Override
    public View findItemView(int offset) {
        // The offset must be within itemViews; otherwise the list throws
        // IndexOutOfBoundsException.
        return itemViews.get(offset);
    }

    @Override
    public int getItemOffset(View menuItem) throws Exception {
        final View parent = (View) menuItem.getParent();
        // The result is the row's top measured from the container's parent, e.g. a container at
        // top 120 holding a row at top 40 gives 160. A parent that is not a View throws, which the
        // declared Exception allows.
        return parent.getTop() + menuItem.getTop();
    }

    @Override
    public void refresh() {
        if (this.itemGroup != null) {
            // refresh updates only the selection and search visibility; row labels and styles are
            // rebound per offset by updateItemView.
            this.itemGroup.updateSelection();
        }
        this.updateSearchVisibility(this.model);
    }


    @Override
    public void showText(String title) {
        // The task is posted to the view's message queue, so the title is applied after the
        // current UI work finishes.
        post(new SearchTextTask(this, title));
    }

    @Override
    public void onPrepare() {
        //do nothing
    }

    @Override
    public void updateItemView(int offset) {
        // The existing view at this offset is rebound from the model in place; no new view is
        // created, so the two lists stay aligned.
        final View view = this.itemViews.get(offset);
        String label = model.getItemLabel(offset);

        final Bitmap image = model.getItemImage(offset);
        final Orientation iconStyle = model.getItemStyle(offset);
        final byte iconLocation = model.getItemFontStyle(offset);
        final boolean selected = model.isItemSelected(offset);
        final String extraText = model.getExtraText(offset);
        final byte extraTextIcon = model.getExtraTextIcon(offset);
        final Orientation extraTextStyle = model.getExtraTextStyle(offset);

        if (view instanceof SelectionItemView) {
            SelectionItemView selectionItemView = (SelectionItemView) view;

            selectionItemView.updateSelectionState(selected, true, image, iconStyle, iconLocation);
            selectionItemView.updateExtraText(extraText, extraTextIcon, extraTextStyle);
            selectionItemView.getSelectionItemTextView().setText(label);
            final boolean hl = this.model.isItemHighlighted(offset);
            final int backgroundColor = this.model.getItemBackgroundColor(offset);

            // A highlighted row is filled with its model background color; any other row has its
            // background cleared to null.
            if (hl) {
                selectionItemView.setBackgroundColor(backgroundColor);
            } else {
                selectionItemView.setBackground(null);
            }
        } else if (view instanceof SpacerView) {
            ((SpacerView) view).bind(model, offset);
            ((SpacerView) view).bind(model, offset);
        }


        // Margins and padding are applied to both row kinds, spacer and selection item.
        ViewStyles.applyMarginsToViews(this.model.getItemMargins(offset), view);

        ViewStyles.applyPaddingToViews(this.model.getItemPadding(offset), view);
    }

    @Override
    public void assignIds() {
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            final View view = itemViews.get(i);
            // Each id becomes the row's list position, e.g. the third row gets id 2, which
            // onItemClicked then reads as the item index.
            view.setId(i);
        }
    }

    @Override
    public void restoreOrder(int[] result) {
        // reorder rows
        setColumnVisibility(itemViews, result);
    }

    @Override
    public void onSearchTextChanged(View view, String searchText) {
        // Every change is sent with this screen's key; no text is filtered locally here.
        TextEvent event = new TextEvent(this.model.getScreenKey(), searchText);
        this.listener.enqueue(event);
    }

    @Override
    public void removeItem(int index, boolean update) {
        // The row is removed from the list and from the container at the same index, so both stay
        // aligned; the update flag is ignored.
        View view = itemViews.get(index);
        itemViews.remove(index);
        itemGroup.removeView(view);
    }


    @Override
    public void release() {
        super.release();
    }

    /**
     * Adds an item to the screen.
     *
     * @param index   The index of the new item.
     * @param update  not used
     */
    @Override
    public void insertItem(int index, boolean update) {
        final byte type = model.getItemType(index);

        String extraText = model.getExtraText(index);
        byte extraIcon = model.getExtraTextIcon(index);
        Orientation extraTextStyle = model.getExtraTextStyle(index);


        final View view;
        // Type 9 produces a spacer row, which never becomes selectedIndex; every other type
        // produces a radio-button selection row.
        if (type == 9) {
            //spacer between list rows
            view = ViewFactory.createSpacerView(this.getContext(), model, index);
        } else {
            //selection item with a radiobutton
            final StateListDrawable drawable = ViewFactory.createSelectorDrawable(this.getContext(), dimensions, false);
            final Orientation orient = model.getItemOrientation(index);
            final int foregroundColor = model.getItemForegroundColor(index);
            SelectionItemView.ItemType itemType = SelectionItemView.ItemType.RADIO_BUTTON;
            boolean blocked = true;

            SelectionItemView selectionItemView = new SelectionItemView(this.getContext(), itemType, index, model.getItemLabel(index),
                    model.isItemSelected(index), model.getItemImage(index),
                    drawable, colors.getAccentColor(), blocked,
                    null, parentListener, orient, foregroundColor);
            selectionItemView.addExtraText(extraText, extraIcon, extraTextStyle);
            selectionItemView.setFocusable(true);
            //set item padding
            selectionItemView.setPadding(WidgetDimens.paddingTiny, WidgetDimens.spacingTiny, WidgetDimens.spacingSmall, WidgetDimens.spacingMicro);

            //set style for the item text
            TextView textView = selectionItemView.getSelectionItemTextView();
            Orientation style = model.getItemStyle(index);
            ViewStyles.styleText(textView, style, model.getItemFontStyle(index), style.color);

            //set background color
            final boolean hl = this.model.isItemHighlighted(index);
            final int backgroundColor = this.model.getItemBackgroundColor(index);

            if (hl) {
                selectionItemView.setBackgroundColor(backgroundColor);
            } else {
                selectionItemView.setBackground(null);
            }
            //set minimum height for item
            selectionItemView.setMinimumHeight(WidgetDimens.iconSize);

            view = selectionItemView;

            // The selection state is read from the model at insertion time, so later model changes
            // reach selectedIndex only through a new insertion.
            if (model.isItemSelected(index)) {
                this.selectedIndex = index;
            }
        }

        //add view to the list
        itemViews.add(index, view);

        // The container uses the same index as itemViews, so the index must not exceed the current
        // number of rows.
        itemGroup.addView(view, index);
        ViewStyles.applyMarginsToViews(this.model.getItemMargins(index), view);
        ViewStyles.applyPaddingToViews(this.model.getItemPadding(index), view);
    }

    @Override
    public boolean isScrollable() {
        // The screen is never reported as scrollable, regardless of focus.
        return false;
    }

    @Override
    public boolean handleBack(boolean value) {
        // Back is always reported as handled, whatever the value passed in.
        return true;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public void applyLayout(Size2 size2) {
    }

    @Override
    public void onActionClick() {
    }

    @Override
    public Object getEventData() {
        // This screen never supplies event data; answers leave it only through the click and
        // search events it enqueues.
        return null;
    }
}
