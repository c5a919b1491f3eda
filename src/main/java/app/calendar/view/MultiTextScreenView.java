/*
 * Builds a scrolling form screen from a DocumentElement model, with one row per item placed in a
 * main table, in collapsible vertical groups or in horizontal grid groups. Five parallel lists
 * (row views, left labels, right labels, input views, value labels) stay aligned with the model's
 * item indexes. insertItem and createItemView create entries, updateItemView rebinds them and
 * removeItem drops them. Group layouts are rebuilt lazily from dirty-id lists. Input views report
 * back through the listener interfaces, and buildAnswer turns an item's current value into an
 * AnswerResponse that is dispatched as an event.
 */
package app.calendar.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.camera3.ClientProxy;
import app.controller.event.input.ScanEvent;
import app.controller.event.input.TextEvent;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.ui.form.group.ItemClickListener;
import app.common.engine.core.content.event.listener.RowListener;
import app.controller.event.dispatch.listener.ScreenActionListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.common.engine.core.content.event.listener.ValueChangeListener;
import app.error.input.KeyListener;
import app.label.DateLabelHelper;
import app.layout.style.Insets;
import app.layout.style.Metrics;
import app.layout.style.Orientation;
import app.layout.style.Settings2;
import app.model.element.DocumentElement;
import app.synevel.screen.Callback;
import app.synevel.screen.SynevelScreen;
import app.screen.base.ScrollingScreenView;
import app.screen.base.ScrollingScreenView.SearchTextTask;
import app.session.engine.StartupDelegate;
import app.ssl.dialog.DelayHandler;
import app.ui.checkbox.CheckBoxItemView;
import app.ui.datetime.DateInputField;
import app.ui.dropdown.DropDownEditText2;
import app.ui.field.ChoiceField;
import app.ui.field.DateTimeField;
import app.ui.field.InputBox;
import app.ui.field.InputBoxGroup;
import app.ui.field.LabelView;
import app.ui.field.PictureField;
import app.ui.field.SelectableEditItem;
import app.ui.field.SliderField;
import app.ui.field.StepperField;
import app.ui.field.TextBoxEnterKeyListener;
import app.ui.field.TextBoxTouchListener;
import app.ui.field.TextItemListLayout;
import app.ui.field.ValueButton;
import app.ui.form.group.DismissListener;
import app.ui.form.group.ErrorProvider;
import app.ui.form.group.Executable;
import app.ui.form.group.GroupRadioButton;
import app.ui.form.group.HorizontalGroupLayout;
import app.ui.form.group.InputErrorCallback;
import app.ui.form.group.RadioChoiceGroup;
import app.ui.form.group.RequiredCheck;
import app.ui.form.group.ViewActionListener;
import app.ui.group.GroupExpandListener;
import app.ui.group.GroupExpandView;
import app.ui.group.MultiTextItem;
import app.ui.input.EditTextUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.ui.input.ViewStyles;
import app.ui.input.ViewUtils;
import app.ui.link.LinkTextView;
import app.ui.picture.PictureView;
import app.ui.searchbar.SearchBarListener;
import app.ui.spacer.SpacerView;
import app.ui.widget.WidgetDimens;
import app.util.ByteUtils;
import app.wire.survey.AnswerResponse;
import app.wire.survey.ClientAnswer;
import app.wire.survey.HorizontalItem;
import app.wire.survey.ItemLayout;
import app.wire.survey.ScreenGroup;
import app.wire.survey.ValueSpec;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemTextBox;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Screen showing several items in a table; items may be arranged in vertical and horizontal groups.
 */
public class MultiTextScreenView extends ScrollingScreenView implements RowListener, ItemClickListener,
        ScreenActionListener, ValueChangeListener, ActionButtonListener, ScreenEventListener, KeyListener,
        TextView.OnEditorActionListener, GroupExpandListener, SearchBarListener,
        View.OnFocusChangeListener, ViewActionListener, InputErrorCallback {

    /**
     * Used as both width and height for the zero-size layout params of the dummy focus view and of
     * the spacers that keep main-table positions aligned with item indexes.
     */
    public static final int DEFAULT_ZERO = 0;
    /**
     * Row-level view of each item, kept at the item's index: the MultiTextItem row or spacer
     * layout from createItemView, the inflated layout of a vertical group header, or the
     * HorizontalGroupLayout of a horizontal group header. Entries are inserted and removed in step
     * with the four lists below, so one index addresses the same item in all five.
     */
    public final List<View> itemViews = new ArrayList<>();
    /**
     * Main table inflated in the constructor. Ungrouped rows and top-level group layouts sit at
     * their item index, while group members appear here only as zero-size spacers, so child
     * positions still match item indexes.
     */
    public LinearLayout tableContainer;
    /**
     * Zero-size focusable view added after the table; when it gains focus the soft keyboard is
     * hidden (see onFocusChange).
     */
    public View dummyFocusView;
    /**
     * Label lists hold null for spacer items and unattached LinkTextViews for group headers, so
     * every index can be looked up but callers must check for null.
     */
    public final ArrayList<LinkTextView> leftLabels = new ArrayList<>();
    public final ArrayList<LinkTextView> rightLabels = new ArrayList<>();
    /**
     * Input view of each item; for group headers and spacers it is a bare placeholder View that
     * carries the enabled tag and, after assignIds, the index and answer-id tags.
     */
    public final ArrayList<View> inputViews = new ArrayList<>();
    public final ArrayList<LinkTextView> valueLabels = new ArrayList<>();

    /**
     * This map and the three after it are keyed by group id. This one holds the inflated layout of
     * a vertical group, which contains the header and, while the group is expanded, the inner
     * table.
     */
    public final Hashtable<Byte, LinearLayout> linearLayouts = new Hashtable<Byte, LinearLayout>();
    /**
     * Header view of each vertical group; updateItemView compares its expanded flag with the
     * model's to decide whether to attach or detach the inner table.
     */
    public final Hashtable<Byte, GroupExpandView> groupContainers = new Hashtable<Byte, GroupExpandView>();
    /**
     * Inner table of each vertical group, filled by refreshVerGroup and restoreOrder with the
     * members' rows in group order.
     */
    public final Hashtable<Byte, TableLayout> groupTables = new Hashtable<Byte, TableLayout>();
    /**
     * Layout of each horizontal group; its tag_horgroupitems tag holds the grid that insertItem
     * searches to find a member's cell.
     */
    public final Hashtable<Byte, HorizontalGroupLayout> horizontalGroups = new Hashtable<Byte, HorizontalGroupLayout>();

    /**
     * Ids of groups whose layout must be rebuilt at the next refresh. insertItem, updateItemView
     * and removeItem add to them; refreshHorGroups and refreshVerGroups process them and then
     * clear them.
     */
    public List<Byte> dirtyHorGroups;
    public List<Byte> dirtyGroups;

    /**
     * Window size last passed in; horizontal grids are laid out against the free space measured
     * from it, so applyLayout stores the new size before refreshing.
     */
    public Size2 screenSize;
    /**
     * View clicked last (link text views excluded); its focus is cleared before another item is
     * focused or looked up.
     */
    public View lastFocused = null;
    /**
     * Set by focusRunnable just before it calls onFocusChanged, so that call may show the keyboard
     * even when the model reports no further pending index; cleared once the keyboard decision is
     * made.
     */
    public boolean pendingFocus = false;
    public final DocumentElement model;

    /**
     * Builds the whole screen in one pass: header and search bar, question text, the main table
     * with views for every item, the dummy focus view, then group layout, editor actions, ids and
     * an initial validation. The steps after the item loop rely on all five lists being filled in
     * model order.
     */
    public MultiTextScreenView(View appContext, ScreenGroup screenContent, boolean nestingView,
                               SynevelScreen answerToAdd, DismissListener dialogFactory,
                               StartupDelegate delegate, boolean hasPinnedQuestion, Size2 windowSize) {
        super(appContext, screenContent, nestingView, answerToAdd, dialogFactory, delegate, hasPinnedQuestion);

        dirtyHorGroups = new ArrayList<>();
        dirtyGroups = new ArrayList<>();

        model = (DocumentElement) screenContent;

        screenSize = windowSize;
        int width = windowSize.width;

        ViewGroup parent;
        // With the special layout the header and content go straight into this view; otherwise a
        // screen layout is inflated and its SynevelScreenContent view becomes the parent of the
        // table.
        if (hasSpecialLayout) {
            addHeaderBar(model, this);
            attachSearchView(this, this, model.getSearchOptions(), model);
            parent = this;

        } else {
            createHeaderBar(model);
            attachSearchView(this, this, model.getSearchOptions(), model);
            View screenLayout = ViewFactory.inflateScreenLayout(model);
            addView(screenLayout);
            parent = (ViewGroup) screenLayout.findViewById(R.id.SynevelScreenContent);
        }

        addQuestionText(model.getQuestionText(), parent);

        // Inflated without a parent; it is attached to the content parent only after every item
        // has been inserted.
        tableContainer = (TableLayout) ClientProxy.getInstance().getLayoutInflater()
                .inflate(R.layout.synevel_screens_standard_table_layout, null);
        tableContainer.setContentDescription("MultiTextItem-TableLayout");

        // FOCUS_BEFORE_DESCENDANTS lets the table itself take focus before any of its rows when
        // focus is requested on it.
        tableContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        String text = model.getSearchText();
        int length = model.getItemCount();
        // Items are inserted in ascending order because each insert adds to the lists at its own
        // index; rows are placed in the table only when the model has no search text (text ==
        // null).
        for (int i = 0; i < length; i++) {
            insertItem(i, text == null);
        }

        // A non-header item inside a collapsed group has no attached view, so its focus index is
        // dropped to -1. Example: focus index 7 in collapsed group 2 gives -1, while a header
        // index is kept even when its group is collapsed.
        focusIndex = model.getFocusIndex();
        if (focusIndex > -1 && !model.isGroupHeader(focusIndex) && model.isInGroup(focusIndex)
                && !model.isGroupExpanded(model.getGroupId(focusIndex))) {
            focusIndex = -1;
        }

        parent.addView(tableContainer);

        // Zero-size, focusable in touch mode and initially GONE; configureEditors makes it
        // visible.
        dummyFocusView = new View(getContext());
        dummyFocusView.setContentDescription("DummyFocusView");
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DEFAULT_ZERO, DEFAULT_ZERO);
        dummyFocusView.setLayoutParams(layoutParams);
        dummyFocusView.setFocusable(true);
        dummyFocusView.setFocusableInTouchMode(true);
        dummyFocusView.setOnFocusChangeListener(this);
        dummyFocusView.setVisibility(View.GONE);
        parent.addView(dummyFocusView);

        // The pending focus index is read before any refresh so that focusRunnable, which runs
        // after drawing settles, can apply it.
        pendingIndex = model.getPendingFocusIndex();
        // Both refreshes run with refreshAll: every horizontal grid is laid out, and every
        // vertical group table is filled, which moves member rows out of the main table and leaves
        // spacers in their place.
        refreshHorGroups(model, true);
        refreshVerGroups(true);
        // Editor actions first, then ids: assignIds sets the index and answer-id tags that
        // onItemClicked and validateItems read, and it recomputes editor actions again at its end.
        configureEditors(null);
        postSearchText(text);
        assignIds();

        // Initial check without focusing and without required-input messages; only views reporting
        // an ErrorProvider error get their message posted.
        validateItems(false, false);

        setContentDescription("MultiTextScreenView");
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public boolean isScrollable() {
        for (View itemView : inputViews) {

            // tag 352321536 holds the enabled state of an item
            if (itemView instanceof EditText && (Boolean) itemView.getTag(352321536)) {
                if (itemView.isFocused()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean handleBack(boolean goBack) {
        return validateItems(goBack, true);
    }

    @Override
    public boolean validateOnSubmit() {
        boolean isValid = validateItems(true, true);
        if (!isValid) {
            final FooterBar FRAGMENT_FOOTER_BAR = createFooterBar();
            post(new Runnable() {
                @Override
                public void run() {
                    FRAGMENT_FOOTER_BAR.setOkButtonPressed(false);
                }
            });
        }
        return isValid;
    }

    @Override
    public void applyLayout(Size2 windowSize) {
        screenSize = windowSize;
        refreshHorGroups(model, true);
    }

    @Override
    public void onResumeScreen() {

        // Runs only when the keyboard input mode is non-zero, the screen has items and the model
        // names no focus item; the first focusable item of the listed types ends the scan whether
        // or not it receives focus.
        int kst = KeyboardUtils.getInputMode(getContext());
        int itemAmount = model.getItemCount();
        if (kst != 0 && itemAmount != 0 && model.getFocusIndex() == -1) {

            for (int i = 0; i < itemAmount; i++) {
                byte itemType = model.getItemType(i);
                // only enabled items of the input types below can take the first focus
                boolean focusable = ByteUtils.isFocusableItem(model.isEnabled(i), itemType)
                        && (itemType == 10 || itemType == 11 || itemType == 14 || itemType == 21
                        || itemType == 35 || itemType == 23 || itemType == 24
                        || (itemType >= 0 && itemType <= 7)
                        || itemType == 65 || itemType == 66 || itemType == 67);

                if (focusable) {
                    View itemView = inputViews.get(i);
                    // Whether focus is requested depends on type and input mode. Example: with
                    // mode 2 a type 5 item is focused and a type 3 item is not; with mode 1 both
                    // are. Other listed types, such as 14 or 65, end the scan without focus.
                    switch (itemType) {
                        case 2:
                        case 5:
                        case 35:
                            if (kst == 2 || kst == 1) {
                                itemView.requestFocus();
                            }
                            if (kst == 1) {
                                itemView.requestFocus();
                            }
                            return;
                        case 0:
                        case 1:
                        case 3:
                        case 4:
                        case 7:
                            if (kst == 1) {
                                itemView.requestFocus();
                            }
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    @Override
    public void onItemClicked(View view, Object info) {
        // test if view is removed
        if (view.getTag(R.id.tag_view_removed) != null) {
            return;
        }
        // test if view still has the correct answer
        int index = view.getId();
        // The view id is the item index; the click is dropped when the input view at that index
        // carries an answer id other than the model's. An out-of-range index or a missing tag
        // throws, and the exception is swallowed, which also drops the click.
        try {
            if (model.getAnswerId(index) != ((Short) inputViews.get(index).getTag(R.id.tag_answer_id)).shortValue()) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        // Link text views are never stored as lastFocused, so the view stored before stays in
        // place.
        if (!(view instanceof LinkTextView)) {
            lastFocused = view;
        }
        // build event
        ScanEvent event = createMenuItem(model.getClickAction(index), buildAnswer(index));
        // dispatch event
        listener.dispatchEvent(event);
    }

    @Override
    public View findItemView(int index) {
        if (lastFocused != null) {
            lastFocused.clearFocus();
        }
        return inputViews.get(index);
    }

    /**
     * Sums up the top offsets of the parents of the focused view.
     */
    @Override
    public int getItemOffset(View focusedView) throws Exception {
        // The branch is chosen from focusIndex, not from focusedView, so both must refer to the
        // same item. For types other than 9 the walk starts two levels above the focused view:
        // grouped items add the tops of four ancestors, ungrouped ones the tops of two.
        if (model.getItemType(focusIndex) != 9) {
            if (model.getGroupId(focusIndex) != -1) {
                View box = (View) ((View) focusedView.getParent()).getParent();
                View linearLayout = (View) box.getParent();
                View tablelayout = (View) linearLayout.getParent();
                View scrollView = (View) tablelayout.getParent();
                return box.getTop() + linearLayout.getTop() + tablelayout.getTop() + scrollView.getTop();
            }
            else {
                // Example: an ungrouped item whose row is at top 120 inside a table at top 40
                // yields 160.
                View rowView = (View) ((View) ((View) focusedView.getParent()).getParent()).getParent();
                View tableView = (View) rowView.getParent();
                return rowView.getTop() + tableView.getTop();
            }
        }
        else if (model.getGroupId(focusIndex) != -1) {
            View container = (View) focusedView.getParent();
            View tableLayout = (View) container.getParent();
            View scrollView = (View) tableLayout.getParent();
            return focusedView.getTop() + container.getTop() + tableLayout.getTop() + scrollView.getTop();
        }
        else {
            View tableLayout = (View) focusedView.getParent();
            return focusedView.getTop() + tableLayout.getTop();
        }
    }

    /**
     * Refresh all views with the actual data
     */
    @Override
    public void refresh() {

        refreshHorGroups(model, false);
        refreshVerGroups(false);
        updateSearchVisibility(model);
        if (focusIndex != -1) {
            invalidate();
        }

    }

    @Override
    public void postSearchText(String text) {
        // The search text is applied by a posted SearchTextTask, so it runs after the current
        // message has finished.
        post(new SearchTextTask(this, text));
    }

    /**
     * Sets the keyboard actions of the editors; the last editable item gets the "done" action.
     * @param refItems indexes of the items to handle, or null for all items
     */
    public final void configureEditors(int[] refItems) {
        // A non-empty index array limits the pass to those items in that order, as restoreOrder
        // uses it; null or empty means every item in model order.
        boolean bindKeys = false;
        if (refItems != null && refItems.length > 0) {
            bindKeys = true;
        }

        boolean keyboardDone = false;
        // go through all items, starting with the last one
        for (int i = (bindKeys ? refItems.length : model.getItemCount()) - 1; i >= 0; i--) {
            int itemIndex = bindKeys ? refItems[i] : i;
            // get the type
            byte type = model.getItemType(itemIndex);
            // get the enabled status
            boolean enabled = model.isEnabled(itemIndex);
            // test on all editor item types
            if (((type >= 0 && type <= 5) ||
                type == 6 ||
                type == 65 ||
                type == 67 ||
                type == 66 ||
                type == 21 ||
                type == 7 ||
                type == 28 ||
                type == 29) && enabled) {

                // get item view
                View view = inputViews.get(itemIndex);
                model.getEditorState(itemIndex);
                // A stepper's IME action belongs on its inner edit text, so that view replaces the
                // stepper before the EditText check.
                if (view != null && view instanceof StepperField) {

                    view = ((StepperField) view).getStepperEditText();
                }
                // test on edittext
                if (view == null || !(view instanceof EditText) || !view.isFocusable()) {
                    continue;
                }
                // get the group status
                boolean inGroup = model.isInGroup(itemIndex);
                byte groupId = model.getGroupId(itemIndex);
                boolean visible = model.isGroupExpanded(groupId);
                // Once DONE is taken, or when the item is hidden in a collapsed group, the editor
                // gets NEXT and the walk moves on without claiming the slot.
                if (keyboardDone || inGroup && !visible) {
                    ViewStyles.setImeAction((EditText) view, EditorInfo.IME_ACTION_NEXT);
                    continue;
                }
                EditText editText = (EditText) view;
                editText.setOnEditorActionListener(this);
                ViewStyles.setImeAction(editText, EditorInfo.IME_ACTION_DONE);
            }
            else if (type == 23 || type == 24) {
                // try to keep focus on a InputBoxGroup
                View view = inputViews.get(itemIndex);
                // An enabled input box group reached before the slot is taken highlights its last
                // box and takes the DONE slot, so the editors before it get NEXT.
                if (view == null || !enabled || keyboardDone) {
                    continue;
                }
                ((InputBoxGroup) view).highlightLastBox();
            }
            else if (type != 17 || !enabled || inputViews.get(itemIndex) == null || keyboardDone) {
                continue;
            }

            // Reached only by branches that did not continue, and each of those skips once the
            // flag is set, so at most one item claims the slot.
            keyboardDone = true;
        }
        // The dummy focus view stays GONE until this first pass, which runs from the constructor,
        // assignIds, restoreOrder and vertical header updates.
        dummyFocusView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the views of an item and adds them to the view lists.
     * @param index   index of the item
     * @param horItem position in a horizontal group, or null
     * @return the row view of the item
     */
    public final View createItemView(int index, final HorizontalItem horItem) {

        // Type 9 items get a bare placeholder input view with only the enabled tag and null
        // labels; the spacer layout from ViewFactory, with the index as id, is returned as the row
        // and skips all row building below.
        if (model.getItemType(index) == 9) {
            Context ctx = getContext();
            View spacer = new View(ctx);
            spacer.setTag(352321536, Boolean.valueOf(model.isEnabled(index)));
            inputViews.add(index, spacer);

            leftLabels.add(index, null);
            rightLabels.add(index, null);

            valueLabels.add(index, null);

            LinearLayout container = ViewFactory.createSpacer(getContext(), model, index);
            container.setId(index);
            return container;
        }

        Context ctx = getContext();
        DocumentElement itemLayout = this.model;

        byte itemType = itemLayout.getItemType(index);
        boolean isRequired = model.isRequired(index);

        LinkTextView labelView = new LinkTextView(ctx);

        // A type 13 item's left label is cut to one line with an ellipsis, matching the value view
        // built for that type below.
        if (itemType == 13) {
            labelView.setLines(1);
            labelView.setEllipsize(TextUtils.TruncateAt.END);
        }
        ViewFactory.bindLeftLabel(labelView, itemLayout, itemType, isRequired, index);
        LinkTextView rightLabel = new LinkTextView(getContext());

        ViewFactory.bindRightLabel(rightLabel, model, index);

        Context activity = getContext();

        View itemView;
        // Base-class fields copied into locals that are passed to the field constructors below.
        boolean isTablet = this.isTablet;
        StartupDelegate delegate = this.appCallbacks;
        Callback actionListener = this.parentListener;
        DismissListener dismissListener = this.callback;

        Orientation orientation = itemLayout.getTextStyle(index);

        byte alignment = itemLayout.getAlignment(index);
        String text = itemLayout.getValue(index);
        byte type = itemLayout.getItemType(index);
        boolean enabled = itemLayout.isEnabled(index);
        boolean requiredField = itemLayout.isRequired(index);
        String labelText = itemLayout.getLabel(index);
        Orientation direction = itemLayout.getLabelStyle(index);

        byte imageOrientation = itemLayout.getLabelPlacement(index);
        int orientationRef = ClientProxy.getInstance().getScreenOrientation();
        Bitmap image = itemLayout.getImage(index);

        boolean bkgndDown = itemLayout.hasBackgroundColor(index);
        int bkgndColorUp = itemLayout.getBackgroundColor(index);

        boolean bkgndFocusable = itemLayout.isNotifyOnFocusLoss(index);
        Settings2 uiSettings = itemLayout.getSettings();

        Metrics ui = itemLayout.getMetrics();
        Orientation numberType = itemLayout.getPlaceholderStyle(index);

        String helpText = itemLayout.getHelpText(index);

        boolean requiredCheck = itemLayout.isHelpEnabled(index);
        // Each case builds the input view for a set of item types and registers this view as
        // value-change and input-error listener where the field supports it; any type not listed
        // falls to an inflated TextItemEditText.
        switch (type) {
            case 6: {
                ClientAnswer[] answers = itemLayout.getAnswers(index);
                ChoiceField choiceField = new ChoiceField(activity, labelText, direction, imageOrientation, text, answers, requiredField, enabled, orientation, alignment, orientationRef, actionListener, ui, uiSettings, itemLayout, helpText, requiredCheck);
                choiceField.setBackground(ViewFactory.createBackground(ui, bkgndDown, bkgndColorUp, enabled));
                ViewStyles.styleEditText(choiceField, orientation, alignment);
                choiceField.setValueChangeListener(this);
                choiceField.setInputErrorCallback(this);
                ViewStyles.setHintStyle(itemLayout.getPlaceholder(index), ui.getHintColor(), choiceField, numberType);
                itemView = choiceField;
                break;
            }
            case 11:
            case 60: {
                // The box starts checked only for the value "X" in any letter case: "x" checks it,
                // while an empty, null or other value leaves it clear.
                boolean visible = text != null && text.equalsIgnoreCase("X");
                SelectableEditItem selectableEditItem = new SelectableEditItem(activity, isTablet, visible, enabled, false, type, uiSettings, ui, actionListener, helpText, requiredCheck);
                if (type == 60) {
                    selectableEditItem.setLabelText(labelText, direction, imageOrientation);
                }
                if (bkgndDown) {
                    selectableEditItem.getHighlightCheckBoxItemLayout().setBackgroundColor(bkgndColorUp);
                }
                switch (alignment) {
                    case 1://right
                        selectableEditItem.setGravity(Gravity.RIGHT | Gravity.TOP);
                        break;
                    case 2://centered
                        selectableEditItem.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                        break;
                    default://left
                        selectableEditItem.setGravity(Gravity.LEFT | Gravity.TOP);
                }
                selectableEditItem.setValueChangeListener(this);
                itemView = selectableEditItem;
                break;
            }
            case 8:
            case 15:
            case 16:
            case 25:
            case 26:
            case 27:
            case 36: {
                LinkTextView itemText = new LinkTextView(activity);
                ViewStyles.styleText(itemText, orientation, alignment, orientation.color);
                // Read-only text types show their value through DateLabelHelper, which receives
                // the item type and the model's date type for the conversion.
                itemText.setText(DateLabelHelper.getDateLabelValue(null, null, type, text, itemLayout.getDateType(index)));
                if (bkgndDown) {
                    itemText.setBackgroundColor(bkgndColorUp);
                }
                itemView = itemText;
                break;
            }
            case 9:
                itemView = ViewFactory.createSpacer(activity, itemLayout, index);
                break;
            case 12: {
                LinearLayout imageViewParent = new LinearLayout(activity);
                ImageView imageView = new ImageView(activity);
                imageViewParent.addView(imageView);
                imageViewParent.setFocusable(false);
                // Without an image the ImageView stays empty but the row is still laid out.
                if (image != null) {
                    imageView.setImageBitmap(image);
                }
                switch (alignment) {
                    case 1://right
                        imageViewParent.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                    case 2://centered
                        imageViewParent.setGravity(Gravity.CENTER);
                        break;
                    default://left
                        imageViewParent.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        break;
                }
                itemView = imageViewParent;
                break;
            }
            case 13: {
                LinkTextView itemText = new LinkTextView(activity);
                ViewStyles.styleText(itemText, orientation, alignment, orientation.color);
                itemText.setText(text);
                itemText.setLines(1);
                itemText.setEllipsize(TextUtils.TruncateAt.END);
                if (bkgndDown) {
                    itemText.setBackgroundColor(bkgndColorUp);
                }
                itemView = itemText;
                break;
            }
            case 14: {
                byte pictureType = itemLayout.getPictureType(index);
                int[] pictureValues = itemLayout.getPictureValues(index);
                int pictureIndex = itemLayout.getPictureIndex(index);
                PictureField pictureField = new PictureField(activity, image, pictureType, pictureValues, direction, imageOrientation, labelText, actionListener, enabled, pictureIndex, helpText, requiredCheck);
                pictureField.setValueChangeListener(this);
                itemView = pictureField;
                break;
            }
            // Multi-line text box. It is first made focusable, then focusability and cursor follow
            // the enabled flag; the background set later from the screen metrics replaces the one
            // built from highlightSource.
            case 17: {
                int visibleLines = itemLayout.getVisibleLines(index);
                final TextItemTextBox textItemTextBox = new TextItemTextBox(activity);
                byte textBoxImageResourcetype = itemLayout.getIconType(index);
                textItemTextBox.configure(type, requiredField, enabled, text, orientation, alignment, null, ui, uiSettings, helpText, requiredCheck);
                textItemTextBox.textContext = uiSettings;
                textItemTextBox.setGravity(textItemTextBox.getGravity() | Gravity.TOP);
                textItemTextBox.setFocusable(true);
                textItemTextBox.setFocusableInTouchMode(true);
                textItemTextBox.setOnFocusChangeListener(textItemTextBox);
                textItemTextBox.addTextChangedListener(textItemTextBox);
                textItemTextBox.setSingleLine(false);
                // Setting both max lines and lines fixes the box height to the model's visible
                // line count, e.g. 4 lines keep four rows of height even when the box is empty.
                textItemTextBox.setMaxLines(visibleLines);
                textItemTextBox.setLines(visibleLines);
                textItemTextBox.notifyOnFocusLoss = bkgndFocusable;
                textItemTextBox.drawableType = textBoxImageResourcetype;
                textItemTextBox.setBackground(ViewFactory.createBackground(textItemTextBox.highlightSource, bkgndDown, bkgndColorUp, enabled));
                textItemTextBox.setFocusable(enabled);
                textItemTextBox.setFocusableInTouchMode(enabled);
                textItemTextBox.setCursorVisible(enabled);
                // An icon is set as the right compound drawable only for a non-zero icon type
                // whose drawable could be created.
                if (textItemTextBox.drawableType != 0) {
                    textItemTextBox.getContext();
                    Drawable drawable = ViewStyles.createIconDrawable(uiSettings, textItemTextBox.drawableType);
                    textItemTextBox.currentDrawable = drawable;
                    if (drawable != null) {
                        textItemTextBox.setCompoundDrawables(null, null, drawable, null);
                    }
                }
                textItemTextBox.setConsumeEvent(true);
                textItemTextBox.setOnTouchListener(new TextBoxTouchListener(textItemTextBox));
                textItemTextBox.setOnKeyListener(new TextBoxEnterKeyListener(textItemTextBox));
                textItemTextBox.setInputErrorCallback(this);
                textItemTextBox.setBackground(ViewFactory.createBackground(ui, bkgndDown, bkgndColorUp, enabled));
                textItemTextBox.setValueChangeListener(this);
                ViewStyles.setHintStyle(itemLayout.getPlaceholder(index), ui.getHintColor(), textItemTextBox, numberType);
                itemView = textItemTextBox;
                break;
            }
            case 18: {
                int integerPart = itemLayout.getMinValue(index);
                int decimalPart = itemLayout.getMaxValue(index);
                int value = itemLayout.getStepValue(index);
                itemView = new SliderField(activity, integerPart, decimalPart, text, value, orientation, ui, this, dismissListener, enabled);
                break;
            }
            case 19: {
                ValueSpec info = itemLayout.getInfoValue(index);
                LabelView infoView = new LabelView(activity);
                infoView.init(activity, orientation, alignment, info, ui);
                itemView = infoView;
                break;
            }
            case 20:
            case 21: {
                int integerPart = itemLayout.getMinValue(index);
                int decimalPart = itemLayout.getMaxValue(index);
                int value = itemLayout.getStepValue(index);
                byte decimalPlaces = itemLayout.getDecimalPlaces(index);
                StepperField stepperField = new StepperField(activity);
                stepperField.setInputErrorCallback(this);
                stepperField.init(type, requiredField, text, integerPart, decimalPart, decimalPlaces, value, bkgndDown, bkgndColorUp, orientation, alignment, enabled, false, bkgndFocusable, ui, uiSettings, actionListener, this, dismissListener, this, helpText, requiredCheck);
                // Types 20 and 21 share the stepper, but only type 21 gets the placeholder hint on
                // its inner edit text.
                if (type == 21) {
                    ViewStyles.setHintStyle(itemLayout.getPlaceholder(index), ui.getHintColor(), stepperField.getStepperEditText(), numberType);
                }
                itemView = stepperField;
                break;
            }
            case 22: {
                ValueSpec[] items = itemLayout.getListValues(index);
                TextItemListLayout textItemListLayout = new TextItemListLayout(activity);
                textItemListLayout.populateItems(activity, orientation, alignment, items, ui);
                itemView = textItemListLayout;
                break;
            }
            case 23:
            case 24: {
                InputBoxGroup inputBoxGroup = new InputBoxGroup(activity);
                int boxesAmount = itemLayout.getBoxCount(index);
                String[] boxesContent = itemLayout.getBoxValues(index);
                int[] boxTypes = itemLayout.getBoxTypes(index);
                String delimiters = itemLayout.getDelimiters(index);
                boolean standalone = itemLayout.isStandalone(index);
                inputBoxGroup.init(type, requiredField, enabled, boxesAmount, boxesContent, boxTypes, delimiters, itemLayout.getBoxPattern(index), standalone, orientation, alignment, bkgndDown, bkgndColorUp, bkgndFocusable, ui, uiSettings, actionListener, this, this, false);
                itemView = inputBoxGroup;
                inputBoxGroup.setInputErrorCallback(this);
                break;
            }
            case 28:
            case 29: {
                // The suggestions are the answer texts in answer order; the answers themselves are
                // kept for the key lookup.
                ClientAnswer[] answers = itemLayout.getAnswers(index); //use clientanswers for value->key lookup
                String[] suggestions = new String[answers.length];
                byte restrictionType = itemLayout.getRestrictionType(index);
                boolean restrictionBlockFailInput = itemLayout.isRestrictionBlocking(index);
                for (int t = 0; t < answers.length; t++) {
                    suggestions[t] = answers[t].answerText;
                }
                // For type 29 the displayed text becomes the text of the selected answer after
                // resolve(); with several selected, the last one wins. buildAnswer later maps
                // typed text back to an answer id.
                if (type == 29) {
                    for (int t = 0; t < answers.length; t++) {
                        ClientAnswer aktElem = answers[t];
                        aktElem.resolve();
                        if (aktElem.selected) {
                            text = aktElem.answerText;
                        }
                    }
                }
                AutoSuggestEditText autoSuggestEditText = (AutoSuggestEditText) ClientProxy.getInstance().getLayoutInflater()
                        .inflate(R.layout.synevel_screens_textitem_autosuggest_edittext, null);
                itemView = autoSuggestEditText;
                autoSuggestEditText.configureAutoSuggest(type, requiredField, enabled, bkgndDown, bkgndColorUp, text, orientation, alignment, bkgndFocusable, actionListener, suggestions, restrictionType, restrictionBlockFailInput, ui, uiSettings, itemLayout, helpText, requiredCheck, false);
                autoSuggestEditText.setValueChangeListener(this);
                autoSuggestEditText.setInputErrorCallback(this);
                ViewStyles.setHintStyle(itemLayout.getPlaceholder(index), ui.getHintColor(), autoSuggestEditText, numberType);
                break;
            }
            case 30: {
                LinearLayout layout = new LinearLayout(activity);
                LinearLayout pictureLayout = ViewFactory.createPictureLayout(activity, itemLayout, !itemLayout.isInGroup(index), index, this, uiSettings);
                // The picture layout gets the item index as id, and the negated in-group flag is
                // passed to the factory.
                pictureLayout.setId(index);
                layout.addView(pictureLayout);
                layout.setFocusable(false);
                switch (alignment) {
                    case 1://right
                        layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        break;
                    case 2://centered
                        layout.setGravity(Gravity.CENTER);
                        break;
                    default://left
                        layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                itemView = layout;
                break;
            }
            case 37: {
                GroupRadioButton groupRadioButton = new GroupRadioButton(activity);
                groupRadioButton.bind(itemLayout.getImage(index), itemLayout.getSelectionState(index), itemLayout.isEnabled(index), false, itemLayout.getLabel(index), itemLayout.getLabelStyle(index), itemLayout.getLabelPlacement(index), uiSettings, this);
                itemView = groupRadioButton;
                break;
            }
            case 38: {
                RadioChoiceGroup radioChoiceGroup = new RadioChoiceGroup(activity, this, uiSettings, ui, actionListener, false);
                radioChoiceGroup.populate(itemLayout, index);
                radioChoiceGroup.setInputErrorCallback(this);
                itemView = radioChoiceGroup;
                break;
            }
            case 39: {
                ValueButton valueButton = ViewFactory.createValueButton(activity, itemLayout, index);
                itemView = valueButton;
                valueButton.setValueChangeListener(this);
                break;
            }
            case 65:
            case 66:
            case 67: {
                byte dateItemType = itemLayout.getItemType(index);
                Metrics dateMetrics = itemLayout.getMetrics();
                Settings2 dateSettings = itemLayout.getSettings();
                byte dateType = itemLayout.getDateType(index);
                String dateLabel = itemLayout.getLabel(index);
                Orientation dateStyle = itemLayout.getPlaceholderStyle(index);
                final DateTimeField dateInputField = new DateTimeField(activity, dateItemType, dateType, dateLabel, dateStyle, actionListener, dateMetrics, dateSettings, itemLayout);
                dateInputField.setValueChangeListener(this);
                ViewFactory.bindDateField(dateInputField, itemLayout, dateItemType, index, delegate);
                // Date fields get the index tag and id here, and they receive both again after the
                // switch like every other view.
                dateInputField.setTag(R.id.tag_view_index, Integer.valueOf(index));
                dateInputField.setId(index);
                dateInputField.setInputErrorCallback(this);
                itemView = dateInputField;
                break;
            }
            default: {
                TextItemEditText textItemEditText = (TextItemEditText) ClientProxy.getInstance().getLayoutInflater()
                        .inflate(R.layout.synevel_screens_textitem_edittext, null);
                textItemEditText.configure(type, itemLayout.getIconType(index), requiredField, enabled, bkgndDown, bkgndColorUp, text, orientation, alignment, bkgndFocusable, actionListener, ui, uiSettings, helpText, requiredCheck, false, itemLayout.getInputConfig());
                textItemEditText.setValueChangeListener(this);
                textItemEditText.setInputErrorCallback(this);
                ViewStyles.setHintStyle(itemLayout.getPlaceholder(index), ui.getHintColor(), textItemEditText, numberType);
                itemView = textItemEditText;
                break;
            }
        }

        // Every view created here gets its index tag and enabled tag. validateItems skips views
        // without an index tag, and isScrollable unboxes the enabled tag.
        itemView.setTag(R.id.tag_view_index, Integer.valueOf(index));
        // The value label under the input shares the item index as id, so handlers can resolve the
        // item from either view.
        LinkTextView valueLabel = new LinkTextView(getContext());
        ViewFactory.bindValueLabel(valueLabel, model, index);
        itemView.setTag(352321536, Boolean.valueOf(model.isEnabled(index)));
        leftLabels.add(index, labelView);
        rightLabels.add(index, rightLabel);
        itemView.setId(index);
        valueLabel.setId(index);
        // For text types with a non-zero click action, both the text view and its value label
        // report value changes to this view.
        if (ByteUtils.isTextType(model.getItemType(index)) && model.getClickAction(index) != 0) {
            ((LinkTextView) itemView).setValueChangeListener(this);
            valueLabel.setValueChangeListener(this);
        }
        // Inserting at the index shifts later entries up by one in each list, which keeps all five
        // lists aligned as long as items are inserted in model order.
        inputViews.add(index, itemView);
        valueLabels.add(index, valueLabel);

        Context rowContext = getContext();
        byte layoutMode = model.getLayoutMode();
        byte labelWidth = model.getLabelWidth(index);
        byte rowItemType = model.getItemType(index);
        model.hasBackgroundColor(index);
        model.getBackgroundColor(index);
        boolean itemBackground = model.hasItemBackground(index);
        int itemBackgroundColor = model.getItemBackgroundColor(index);
        byte borderStyle = model.getBorderStyle(index);
        boolean inHorizontalGroup = horItem != null;
        byte infoAlignment = model.getInfoAlignment(index);
        byte infoStyle = model.getInfoStyle(index);
        Metrics metrics = model.getMetrics();
        // The row combines left label, right label, input view and value label with the item's
        // layout mode, label width, background and border settings, and takes the index as id.
        LinearLayout row = new MultiTextItem(rowContext, layoutMode, labelWidth, rowItemType, itemBackground, itemBackgroundColor, borderStyle, labelView, rightLabel, itemView, valueLabel, inHorizontalGroup, infoAlignment, infoStyle, metrics, false);
        row.setId(index);
        return row;
    }

    /**
     * Reads the current value of an item's input view and wraps it with the item's answer id and
     * key. Checkbox-like items and group expansion answer "X" or an empty string, text editors
     * their text, choice types an answer key or id, widgets their own getValue() string; remaining
     * types answer their text when ByteUtils.isTextType accepts them, else null.
     */
    public final AnswerResponse buildAnswer(int itemIndex)
    {
        byte type = model.getItemType(itemIndex);
        String checked = "X";
        switch (type)
        {
            case 11:
            case 60: {
                CheckBoxItemView checkBoxItemView = (CheckBoxItemView) inputViews.get(itemIndex);
                String answer = !checkBoxItemView.isSelected() ? "" : checked;
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), answer);
            }
            case 14:
            case 30:
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), model.getLabel(itemIndex));
            case 33: {
                model.getGroupId(itemIndex);
                // Type 33 answers the model's expanded state of the item's group rather than a
                // view state: expanded gives "X", collapsed an empty string.
                String answer = !model.isGroupExpanded(model.getGroupId(itemIndex)) ? "" : checked;
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), answer);
            }
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 17:
            case 28:
            case 35: {
                String answer = ((EditText) inputViews.get(itemIndex)).getText().toString();
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), answer);
            }
            case 5: {
                // Type 5 answers use a dot as decimal separator: typed "12,5" is sent as "12.5".
                String answer = ((EditText) inputViews.get(itemIndex)).getText().toString().replace(",", ".");
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), answer);
            }
            case 6: {
                DropDownEditText2 dropDownEditText = (DropDownEditText2) inputViews.get(itemIndex);
                // With an answer selected, the dropdown value is converted to its key by the
                // model; with nothing selected (index below 0) the answer is an empty string.
                if (dropDownEditText.getSelectedAnswerItemIndex() >= 0) {
                    String dropDownSellectedAnswer = dropDownEditText.getDropDownValue();
                    return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), model.getAnswerKeyForValue(itemIndex, dropDownSellectedAnswer));
                }
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), "");
            }
            case 18: {
                String value = ((SliderField) inputViews.get(itemIndex)).getValue();
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), value);
            }
            case 20:
            case 21: {
                String value = ((StepperField) inputViews.get(itemIndex)).getValue();
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), value);
            }
            case 23:
            case 24: {
                String value = ((InputBoxGroup) inputViews.get(itemIndex)).getValue();
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), value);
            }
            case 29: {
                // the key of a matching suggestion is the answer, otherwise the typed text
                String answer = ((EditText) inputViews.get(itemIndex)).getText().toString();
                // The typed text is compared case-sensitively with each answer text; the first
                // exact match sends that answer's id, otherwise the raw text is sent. Example:
                // with answers "Red" and "Blue", typing "Blue" sends the id of "Blue", while
                // "blue" is sent as typed.
                for (int i = 0; i < model.getAnswers(itemIndex).length; i++) {
                    if (model.getAnswers(itemIndex)[i].answerText.equals(answer)) {
                        return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), model.getAnswers(itemIndex)[i].answerId);
                    }
                }
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), answer);
            }
            case 38:
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex),
                        ((RadioChoiceGroup) inputViews.get(itemIndex)).getCheckedRadioButtonKey());
            case 39: {
                String value = ((ValueButton) inputViews.get(itemIndex)).getValue();
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), value);
            }
            case 65:
            case 66:
            case 67: {
                String dateTime = ((DateInputField) inputViews.get(itemIndex)).getDateAsString();
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), dateTime);
            }
            default:
                if (ByteUtils.isTextType(type)) {
                    String answer = ((TextView) inputViews.get(itemIndex)).getText().toString();
                    return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), answer);
                }
                return new AnswerResponse(model.getAnswerId(itemIndex), model.getAnswerKey(itemIndex), null);
        }
    }

    @Override
    public void updateItemView(final int itemIndex) {

        if (model.isGroupHeader(itemIndex)) {
            byte groupId = model.getGroupId(itemIndex);
            // A horizontal group header has no title view; only the grid layout's background and
            // border follow the header item.
            if (model.isHorizontalGroup(groupId)) {
                HorizontalGroupLayout horLayout = horizontalGroups.get(groupId);
                if (horLayout != null) {
                    ViewStyles.applyBackground(horLayout, model.hasItemBackground(itemIndex),
                            model.getItemBackgroundColor(itemIndex), model.getBorderStyle(itemIndex), WidgetDimens.BACKGROUND_STYLE);
                }
            }
            else {
                // A vertical group header rewrites its title text, style, image and background
                // from the header item.
                GroupExpandView header = groupContainers.get(new Byte(groupId));
                String text = model.getLabel(itemIndex);
                Orientation textAlign = model.getLabelStyle(itemIndex);
                byte labelPlacement = model.getLabelPlacement(itemIndex);
                Bitmap image = model.getImage(itemIndex);
                boolean expanded = model.isGroupExpanded(groupId);
                boolean backColor = model.hasItemBackground(itemIndex);
                int bgColor = model.getItemBackgroundColor(itemIndex);
                header.groupText.setText(text);
                ViewStyles.styleText(header.groupText, textAlign, labelPlacement, textAlign.color);

                if (image != null) {
                    // Images are shown at three quarters of their size and the image view is made
                    // at least that wide, e.g. a 200-pixel bitmap is drawn 150 pixels wide.
                    Bitmap scaled = ViewFactory.scaleBitmap(image, 0.75f);
                    header.groupImage.setImageBitmap(scaled);
                    header.groupImage.setMinimumWidth(scaled.getWidth());
                }
                if (!backColor) {
                    header.setBackground(null);
                } else {
                    header.setBackgroundColor(bgColor);
                }
                LinearLayout container = linearLayouts.get(groupId);
                TableLayout table = groupTables.get(groupId);
                boolean visible = groupContainers.get(groupId).expanded;
                // The header's stored expanded flag is the current view state and the model's flag
                // the wanted one: collapsed-to-expanded shows and attaches the inner table,
                // expanded-to-collapsed hides and detaches it, equal flags leave it untouched.
                if (!visible && expanded) {
                    table.setVisibility(View.VISIBLE);
                    container.addView(table);
                    header.setExpanded(true);
                }
                else if (visible && !expanded) {
                    table.setVisibility(View.GONE);
                    container.removeView(table);
                    header.setExpanded(false);
                }
                // Called after every vertical header rebind, because expanding or collapsing
                // changes which editors count as visible for the DONE action.
                configureEditors(null);
            }
        }
        else {
            if (model.getItemType(itemIndex) == 9) {
                ((SpacerView) itemViews.get(itemIndex)).bind(model, itemIndex);
            } else {

                LinkTextView rightLabel = rightLabels.get(itemIndex);
                if (rightLabel != null) {
                    ViewFactory.bindRightLabel(rightLabel, model, itemIndex);
                    rightLabel.invalidate();
                }

                LinkTextView valueTextView = valueLabels.get(itemIndex);
                if (valueTextView != null) {
                    ViewFactory.bindValueLabel(valueTextView, model, itemIndex);
                    valueTextView.invalidate();
                }

                LinkTextView label = leftLabels.get(itemIndex);
                if (label != null) {
                    DocumentElement itemLayout = this.model;
                    ViewFactory.bindLeftLabel(label, itemLayout, itemLayout.getItemType(itemIndex), model.isRequired(itemIndex), itemIndex);
                    label.invalidate();
                }

                // The switch mirrors the one in createItemView, casting the existing view to the
                // class built there and reconfiguring it with fresh model values.
                View inputView = inputViews.get(itemIndex);
                if (inputView != null) {
                    getContext();
                    DocumentElement itemLayout = this.model;
                    StartupDelegate delegate = this.appCallbacks;
                    Callback actionlistener = this.parentListener;

                    byte itemType = itemLayout.getItemType(itemIndex);
                    boolean enabled = itemLayout.isEnabled(itemIndex);
                    boolean requiredField = itemLayout.isRequired(itemIndex);
                    Orientation orientation = itemLayout.getTextStyle(itemIndex);

                    byte alignment = itemLayout.getAlignment(itemIndex);
                    String text = itemLayout.getValue(itemIndex);
                    String stringLabel = itemLayout.getPlaceholder(itemIndex);
                    String labelText = itemLayout.getLabel(itemIndex);
                    Orientation direction = itemLayout.getLabelStyle(itemIndex);

                    byte imageOrientation = itemLayout.getLabelPlacement(itemIndex);

                    Bitmap image = itemLayout.getImage(itemIndex);
                    boolean bkgndDown = itemLayout.hasBackgroundColor(itemIndex);
                    int bkgndColorUp = itemLayout.getBackgroundColor(itemIndex);
                    boolean bkgndFocusable = itemLayout.isNotifyOnFocusLoss(itemIndex);
                    Metrics ui = itemLayout.getMetrics();
                    Settings2 uiSettings = itemLayout.getSettings();
                    Orientation numberType = itemLayout.getPlaceholderStyle(itemIndex);
                    String helpText = itemLayout.getHelpText(itemIndex);
                    boolean requiredCheck = itemLayout.isHelpEnabled(itemIndex);
                    switch (itemType) {
                        case 6: {
                            ClientAnswer[] answers = itemLayout.getAnswers(itemIndex);
                            ChoiceField choiceField = (ChoiceField) inputView;
                            choiceField.initialize(labelText, direction, imageOrientation, text, answers, requiredField, enabled, orientation, alignment, ClientProxy.getInstance().getScreenOrientation(), helpText, requiredCheck);
                            int selectedIndex = choiceField.selectedIndex;
                            choiceField.setBackground(ViewFactory.createBackground(ui, bkgndDown, bkgndColorUp, enabled));
                            ViewStyles.styleText(choiceField, orientation, alignment, orientation.color);
                            choiceField.setHeight(WidgetDimens.itemHeight);
                            ViewStyles.setHintStyle(itemLayout.getPlaceholder(itemIndex), ui.getHintColor(), choiceField, numberType);
                            break;
                        }
                        case 11:
                        case 60: {
                            // Here the box is checked for any non-empty value.
                            boolean visible = !StringUtils2.isEmpty(text);
                            SelectableEditItem selectableEditItem = (SelectableEditItem) inputView;
                            selectableEditItem.checkBox.setSelected(visible);
                            selectableEditItem.setState(enabled);

                            if (itemType == 60) {
                                selectableEditItem.setLabelText(labelText, direction, imageOrientation);
                            }

                            if (bkgndDown) {
                                selectableEditItem.getHighlightCheckBoxItemLayout().setBackgroundColor(bkgndColorUp);
                            }

                            switch (alignment) {
                                case 1://right
                                    selectableEditItem.setGravity(Gravity.RIGHT | Gravity.TOP);
                                    break;
                                case 2://centered
                                    selectableEditItem.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                                    break;
                                default://left
                                    selectableEditItem.setGravity(Gravity.LEFT | Gravity.TOP);
                            }
                            break;
                        }
                        case 8:
                        case 13:
                        case 15:
                        case 16:
                        case 25:
                        case 26:
                        case 27:
                        case 36: {
                            LinkTextView adhocText = (LinkTextView) inputView;
                            ViewStyles.styleText(adhocText, orientation, alignment, orientation.color);
                            adhocText.setText(DateLabelHelper.getDateLabelValue(null, null, itemType, text, itemLayout.getDateType(itemIndex)));
                            if (bkgndDown) {
                                adhocText.setBackgroundColor(bkgndColorUp);
                            }
                            break;
                        }
                        case 9:
                            ((SpacerView) inputView).bind(itemLayout, itemIndex);
                            break;
                        case 12: {
                            LinearLayout layout = (LinearLayout) inputView;
                            ImageView imageView = (ImageView) layout.getChildAt(0);
                            if (image != null) {
                                imageView.setImageBitmap(image);
                            }
                            switch (alignment) {
                                case 1://right
                                    layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                    break;
                                case 2://centered
                                    layout.setGravity(Gravity.CENTER);
                                    break;
                                default://left
                                    layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            }
                            break;
                        }
                        case 14:
                            ((PictureField) inputView).update(image, itemLayout.getPictureType(itemIndex), itemLayout.getPictureValues(itemIndex), direction, imageOrientation, labelText, enabled, itemLayout.getPictureIndex(itemIndex), helpText, requiredCheck);
                            break;
                        case 17: {
                            int visibleLines = itemLayout.getVisibleLines(itemIndex);
                            byte iconType = itemLayout.getIconType(itemIndex);
                            ((TextItemTextBox) inputView).configure(orientation, text, visibleLines, enabled, itemLayout.getPlaceholder(itemIndex), ui.getHintColor(), bkgndDown, bkgndColorUp, numberType, iconType);
                            break;
                        }
                        case 18: {
                            int integerPart = itemLayout.getMinValue(itemIndex);
                            int decimalPart = itemLayout.getMaxValue(itemIndex);
                            int value = itemLayout.getStepValue(itemIndex);
                            ((SliderField) inputView).bindValue(text, integerPart, decimalPart, value, enabled, orientation);
                            break;
                        }
                        case 19: {
                            ValueSpec readOnlyLay = itemLayout.getInfoValue(itemIndex);
                            ((LabelView) inputView).updateLabel(orientation, readOnlyLay);
                            break;
                        }
                        case 20:
                        case 21: {
                            int integerPart = itemLayout.getMinValue(itemIndex);
                            int decimalPart = itemLayout.getMaxValue(itemIndex);
                            int value = itemLayout.getStepValue(itemIndex);
                            byte decimalPlaces = itemLayout.getDecimalPlaces(itemIndex);
                            StepperField stepperField = (StepperField) inputView;
                            stepperField.setup(text, integerPart, decimalPart, value, decimalPlaces, requiredField, enabled, orientation, alignment, bkgndColorUp, bkgndDown, helpText, requiredCheck);
                            if (itemType == 21) {
                                ViewStyles.setHintStyle(stringLabel, ui.getHintColor(), stepperField.getStepperEditText(), numberType);
                            }
                            break;
                        }
                        case 22: {
                            ValueSpec[] answersList = itemLayout.getListValues(itemIndex);
                            TextItemListLayout textItemListLayout = (TextItemListLayout) inputView;
                            textItemListLayout.removeAllViews();
                            textItemListLayout.populateItems(textItemListLayout.getContext(), orientation, alignment, answersList, ui);
                            break;
                        }
                        case 23:
                        case 24: {
                            InputBoxGroup inputBoxGroup = (InputBoxGroup) inputView;
                            int boxesAmount = itemLayout.getBoxCount(itemIndex);
                            String[] boxesContent = itemLayout.getBoxValues(itemIndex);
                            int[] boxTypes = itemLayout.getBoxTypes(itemIndex);
                            String delimiters = itemLayout.getDelimiters(itemIndex);
                            boolean standalone = itemLayout.isStandalone(itemIndex);
                            inputBoxGroup.rebuildBoxes(requiredField, enabled, boxesAmount, boxesContent, boxTypes, delimiters, itemLayout.getBoxPattern(itemIndex), standalone, orientation, alignment, bkgndDown, bkgndColorUp);
                            break;
                        }
                        case 28:
                        case 29: {
                            byte restrictionType = itemLayout.getRestrictionType(itemIndex);
                            boolean restrictionBlockFailInput = itemLayout.isRestrictionBlocking(itemIndex);
                            ClientAnswer[] clientAnswerArray = itemLayout.getAnswers(itemIndex);
                            String[] possibleAnswers = new String[clientAnswerArray.length];
                            for (int aktElem = 0; aktElem < clientAnswerArray.length; aktElem++) {
                                possibleAnswers[aktElem] = clientAnswerArray[aktElem].answerText;
                            }
                            if (itemType == 29) {
                                for (int aktElem = 0; aktElem < clientAnswerArray.length; aktElem++) {
                                    ClientAnswer answer = clientAnswerArray[aktElem];
                                    answer.resolve();
                                    if (answer.selected) {
                                        text = answer.answerText;
                                    }
                                }
                            }
                            AutoSuggestEditText restrictionEditText = (AutoSuggestEditText) inputView;
                            restrictionEditText.configureAutoSuggest(itemType, requiredField, enabled, bkgndDown, bkgndColorUp, text, orientation, alignment, bkgndFocusable, actionlistener, possibleAnswers, restrictionType, restrictionBlockFailInput, ui, uiSettings, itemLayout, helpText, requiredCheck, false);
                            // Enabled auto-suggest fields get their whole text selected after
                            // rebinding.
                            if (enabled) {
                                restrictionEditText.selectAll();
                            }
                            ViewStyles.setHintStyle(itemLayout.getPlaceholder(itemIndex), ui.getHintColor(), restrictionEditText, numberType);
                            break;
                        }
                        case 30: {
                            LinearLayout layout = (LinearLayout) inputView;
                            ((PictureView) layout.getChildAt(0)).update(image, itemLayout.getPictureConfig(), itemLayout.getPictureValues(itemIndex), labelText, direction, enabled, helpText, requiredCheck);
                            switch (alignment) {
                                case 1://right
                                    layout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                                    break;
                                case 2://centered
                                    layout.setGravity(Gravity.CENTER);
                                    break;
                                default://left
                                    layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                            }
                            break;
                        }
                        case 37:
                            ((GroupRadioButton) inputView).applyStyle(itemLayout.getImage(itemIndex), itemLayout.getSelectionState(itemIndex), itemLayout.isEnabled(itemIndex), itemLayout.getLabel(itemIndex), itemLayout.getLabelStyle(itemIndex), itemLayout.getLabelPlacement(itemIndex));
                            break;
                        case 38:
                            ((RadioChoiceGroup) inputView).populate(itemLayout, itemIndex);
                            break;
                        case 39:
                            ViewFactory.bindValueButton((ValueButton) inputView, itemLayout, itemIndex);
                            break;
                        case 65:
                        case 66:
                        case 67: {
                            DateTimeField dateInputField = (DateTimeField) inputView;
                            ViewFactory.bindDateField(dateInputField, itemLayout, itemType, itemIndex, delegate);
                            ViewStyles.setHintStyle(stringLabel, ui.getHintColor(), dateInputField, numberType);
                            break;
                        }
                        default: {
                            TextItemEditText textItemEditText = (TextItemEditText) inputView;
                            textItemEditText.configure(itemType, itemLayout.getIconType(itemIndex), requiredField, enabled, bkgndDown, bkgndColorUp, text, orientation, alignment, bkgndFocusable, actionlistener, ui, uiSettings, helpText, requiredCheck, false, itemLayout.getInputConfig());
                            // Text is selected only in an enabled editor without focus; a focused
                            // editor keeps its cursor and selection.
                            if (enabled && !textItemEditText.isFocused()) {
                                textItemEditText.selectAll();
                            }
                            ViewStyles.setHintStyle(itemLayout.getPlaceholder(itemIndex), ui.getHintColor(), textItemEditText, numberType);
                            break;
                        }
                    }

                    // The index tag is rewritten because the item may sit at a new index after
                    // inserts or removals.
                    inputView.setTag(R.id.tag_view_index, Integer.valueOf(itemIndex));
                    inputView.invalidate();
                }

                View parent = itemViews.get(itemIndex);
                // Members of horizontal groups get the background on the row's inner items layout,
                // other rows on the row itself; the text layout is then refreshed with the
                // horizontal-group flag.
                if (parent instanceof MultiTextItem) {
                    if (model.isInHorizontalGroup(itemIndex)) {
                        LinearLayout itemsLayout = ((MultiTextItem) parent).getItemsLayout();
                        ViewStyles.applyBackground(itemsLayout,
                                model.hasItemBackground(itemIndex),
                                model.getItemBackgroundColor(itemIndex), model.getBorderStyle(itemIndex), WidgetDimens.BACKGROUND_STYLE);
                    }
                    else {
                        ViewStyles.applyBackground(parent,
                                model.hasItemBackground(itemIndex),
                                model.getItemBackgroundColor(itemIndex), model.getBorderStyle(itemIndex), WidgetDimens.BACKGROUND_STYLE);
                    }
                    ((MultiTextItem) parent).updateTextLayout(model.isInGroup(itemIndex) && model.isHorizontalGroup(model.getGroupId(itemIndex)), model.getInfoAlignment(itemIndex), model.getInfoStyle(itemIndex));
                }

                // Margins and padding from the model go on the row view.
                Insets margins = model.getMargins(itemIndex);
                ViewStyles.applyMarginsToViews(margins, parent);
                Insets paddings = model.getPaddings(itemIndex);
                ViewStyles.applyPaddingToViews(paddings, parent);
            }
            // The member's horizontal group is queued once for a grid rebuild at the next refresh.
            if (model.isInHorizontalGroup(itemIndex)) {
                byte groupId = model.getGroupId(itemIndex);
                if (!dirtyHorGroups.contains(groupId)) {
                    dirtyHorGroups.add(Byte.valueOf(groupId));
                }
            }
        }
    }

    /**
     * Marks the views of an item as removed and detaches the row from the table.
     * @param itemIndex index of the item
     */
    public final void removeItemView(int itemIndex) {
        // The removed tag makes onItemClicked ignore late clicks coming from views of this item.
        Boolean removed = Boolean.TRUE;
        View view = itemViews.get(itemIndex);
        View viewToDelete = inputViews.get(itemIndex);
        if (viewToDelete != null) viewToDelete.setTag(R.id.tag_view_removed, removed);
        View valueLabel = valueLabels.get(itemIndex);
        if (valueLabel != null) valueLabel.setTag(R.id.tag_view_removed, removed);

        // An open date dialog is dismissed along with its field.
        if (viewToDelete instanceof DateInputField) {
            ((DateInputField) viewToDelete).dismissDialog();
        }
        // The row's children are detached before the row leaves the table, so the label and input
        // views no longer have this row as parent.
        if (view instanceof LinearLayout) {
            ((LinearLayout) view).removeAllViews();
        }
        else if (view instanceof TableRow) {
            ((TableRow) view).removeAllViews();
        }

        tableContainer.removeView(view);
    }


    /**
     * Checks all input views and shows the errors of invalid ones.
     * @param pFocusAllowed focus the first invalid view
     * @param pOnUser       also report missing required input
     * @return true if all items are valid
     */
    public final boolean validateItems(boolean pFocusAllowed, boolean pOnUser) {
        // The result starts true and turns false at the first invalid or erroneous view; an empty
        // list counts as valid.
        boolean ret = true;
        if (inputViews != null && inputViews.size() >= 1) {
            View focusView = null;
            View itemView;
            int viewIndex;
            int numViews = inputViews.size();
            for (int i = 0; i < numViews; i++) {
                itemView = inputViews.get(i);
                // Views without an index tag, or with a negative one, are skipped.
                Object tag = itemView.getTag(R.id.tag_view_index);
                if (tag != null) viewIndex = (Integer) tag;
                else viewIndex = -1;
                if (viewIndex < 0) continue;

                // The first failing view in list order becomes the target. Example: item 2 missing
                // required input and item 4 with an error make item 2 the target; with pOnUser
                // both messages are posted, otherwise only item 4's.
                if (itemView instanceof RequiredCheck && ((RequiredCheck) itemView).isInvalid()) {
                    if (focusView == null) {
                        focusView = itemView;
                    }
                    // Required-input messages appear only when pOnUser is set; the text comes from
                    // the theme under "required-input" and is applied after the current message
                    // runs.
                    if (pOnUser) {
                        final int b = viewIndex;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onInputErrorText(b, theme.getText("required-input"));
                            }
                        });
                    }
                    ret = false;
                }
                else if (itemView != focusView && itemView instanceof ErrorProvider && ((ErrorProvider) itemView).hasError()) {
                    if (focusView == null) {
                        focusView = itemView;
                    }
                    // Errors reported by an ErrorProvider are always shown, with the view's own
                    // error text.
                    final int b = viewIndex;
                    final View c = itemView;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onInputErrorText(b, ((ErrorProvider) c).getErrorText());
                        }
                    });
                    ret = false;
                }
            }

            // Only an Executable target with a valid index is activated, and only if it does not
            // already hold focus when the posted task runs; other targets are left as they are.
            // Both return paths give the same result.
            if (pFocusAllowed && focusView != null) {
                Object tag = focusView.getTag(R.id.tag_view_index);
                if (tag != null) viewIndex = (Integer) tag;
                else viewIndex = -1;
                if (viewIndex >= 0 && focusView instanceof Executable) {

                    final Executable executable = (Executable) focusView;

                    post(new Runnable() {
                        @Override
                        public void run() {

                            // only execute the view if it does not hold the focus yet
                            if (!((View) executable).hasFocus()) {
                                executable.execute();
                            }

                        }
                    });
                    return ret;
                }
            }

            return ret;
        }
        return ret;
    }

    @Override
    public int measureText(String text, Orientation type) {
        return ViewFactory.measureText(text, type, getContext());
    }

    /**
     * Re-lays out one horizontal group: applies its margins and padding, rebuilds its grid for the
     * free width of the current screen size, and hands the grid and all row views to the layout. A
     * group without a layout, e.g. after removal, is ignored.
     */
    public void refreshHorGroup(ItemLayout itemLayout, byte groupId) {

        HorizontalGroupLayout horLayout = horizontalGroups.get(groupId);
        if (horLayout != null) {
            Insets margin, padding;
            margin = itemLayout.getInsetsFor(groupId);
            padding = itemLayout.getGroupInsets(groupId);
            ViewStyles.applyMarginsToViews(margin, horLayout);
            ViewStyles.applyPaddingToViews(padding, horLayout);

            HorizontalItem[][] pos = itemLayout.buildItemGrid(groupId, measureFreeSpace(this.screenSize, model, model, groupId), this, ViewUtils.getInstance());
            horLayout.refreshItems(pos, itemViews);
        }

    }

    /**
     * With refreshAll every existing horizontal group is rebuilt, otherwise only queued ones. The
     * queue is cleared either way, and nothing happens when it is empty and refreshAll is false.
     */
    public void refreshHorGroups(ItemLayout itemLayout, boolean refreshAll) {
        if (refreshAll || dirtyHorGroups.size() != 0) {
            if (refreshAll) {
                Enumeration<Byte> ids = horizontalGroups.keys();
                while (ids.hasMoreElements()) {
                    refreshHorGroup(itemLayout, ids.nextElement());
                }
            }
            else {
                for (int i = 0; i < dirtyHorGroups.size(); i++) {
                    refreshHorGroup(itemLayout, dirtyHorGroups.get(i));
                }
            }
            dirtyHorGroups.clear();
        }
    }

    /**
     * Refills a vertical group's table with its members in model order.
     */
    public void refreshVerGroup(byte groupId) {

        //get groupItems
        int[] groupItems = model.getGroupItems(groupId);

        //update group items table
        groupTables.get(groupId).removeAllViewsInLayout();
        int groupItemIndex;
        int len = groupItems.length;
        // The table is emptied first, so rebuilding the same group twice gives the same result;
        // insertItem can queue a group id more than once.
        for (int j = 0; j < len; j++) {
            groupItemIndex = groupItems[j];

            View itemView = itemViews.get(groupItemIndex);
            // A member row still at its own index in the main table is replaced there by a
            // zero-size spacer, keeping main-table positions equal to item indexes, and is tagged
            // as a group item. Example: members 4 and 5 leave spacers at positions 4 and 5 and
            // become rows 0 and 1 of the group table.
            if (itemView.equals(tableContainer.getChildAt(groupItemIndex))) {
                tableContainer.removeViewAt(groupItemIndex);
                View spacer = new View(getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DEFAULT_ZERO, DEFAULT_ZERO);
                spacer.setLayoutParams(params);
                tableContainer.addView(spacer, groupItemIndex);
                itemView.setTag("GROUPITEM");
                itemView.setTag(R.id.tag_group_id, Byte.valueOf(groupId));
            }

            groupTables.get(groupId).addView(itemViews.get(groupItemIndex), j);
        }
    }

    /**
     * Same pattern as refreshHorGroups, applied to the vertical groups.
     */
    public void refreshVerGroups(boolean refreshAll) {
        if (refreshAll || dirtyGroups.size() != 0) {
            if (refreshAll) {
                Enumeration<Byte> ids = groupContainers.keys();
                while (ids.hasMoreElements()) {
                    refreshVerGroup(ids.nextElement());
                }
            }
            else {
                for (int i = 0; i < dirtyGroups.size(); i++) {
                    refreshVerGroup(dirtyGroups.get(i));
                }
            }
            dirtyGroups.clear();
        }
    }

    @Override
    public void onInputError(int index) {
        View view = itemViews.get(index);
        if (valueLabels.get(index) != null) {
            ViewFactory.bindValueLabel(valueLabels.get(index), model, index);
            if (view instanceof MultiTextItem) {
                ((MultiTextItem) view).updateTextLayout((model.isInGroup(index) && model.isHorizontalGroup(model.getGroupId(index))), null, null);
            }
        }
    }

    /**
     * Sets ids and index tags of the input views according to their position.
     */
    @Override
    public void assignIds() {
        // Every input view gets id i, index tag i and the model's current answer id as a tag,
        // which onItemClicked compares on each click.
        int num = inputViews.size();
        View view;
        for (int i = 0; i < num; i++) {
            view = inputViews.get(i);
            // For a visible group header, the header view found through the row's group-id tag
            // takes the index as id; hidden groups' header views are not renumbered.
            if (model.isGroupHeader(i)) {
                if (!model.isHiddenGroup(i)) {

                    View groupItemView = itemViews.get(i);
                    if (groupItemView != null) {
                        Byte groupId = (Byte) groupItemView.getTag(R.id.tag_group_id);
                        if (groupId != null) {
                            LinearLayout exp = groupContainers.get(groupId);
                            if (exp != null) {
                                exp.setId(i);
                            }
                        }
                    }
                }
            }
            else if (view instanceof ViewGroup && !model.isGroupHeader(i)) {
                // Children of composite input views share the item index as id, so a click on any
                // child resolves to the item.
                ViewGroup parentGroup = (ViewGroup) view;
                for (int j = 0; j < parentGroup.getChildCount(); j++) {
                    parentGroup.getChildAt(j).setId(i);
                }
            }

            view.setId(i);
            view.setTag(R.id.tag_view_index, Integer.valueOf(i));
            view.setTag(R.id.tag_answer_id, Short.valueOf(model.getAnswerId(i)));
        }
        // Editor actions are recomputed last, once every id is current.
        configureEditors(null);
    }

    @Override
    public void onInputErrorText(int index, String message) {
        View view = itemViews.get(index);
        if (view instanceof MultiTextItem) {
            MultiTextItem mItem = (MultiTextItem) view;
            model.markInputError(index);
            mItem.setValueInfoText(message, model.isInGroup(index) && model.isHorizontalGroup(model.getGroupId(index)));
        } else {
            onInputError(index);
        }
    }

    @Override
    public void clearFocus() {
        int numViews = inputViews.size();
        for (int i = 0; i < numViews; i++) {
            inputViews.get(i).clearFocus();
        }
    }

    @Override
    public Object getEventData() {
        int size = inputViews.size();
        for (int i = 0; i < size; i++) {
            if (i <= inputViews.size()) {
                View itemView = inputViews.get(i);
                if (itemView instanceof TextItemEditText) {
                    TextItemEditText multiTextItem = (TextItemEditText) itemView;
                    // The answer texts are passed to isValidInput together with the typed text and
                    // the item type.
                    ClientAnswer[] clientAnswerArray = model.getAnswers(i);
                    String[] possibleAnswers = new String[clientAnswerArray.length];
                    for (int t = 0; t < clientAnswerArray.length; t++) {
                        possibleAnswers[t] = clientAnswerArray[t].answerText;
                    }

                    if (multiTextItem.hasFocus() && multiTextItem.valueChanged) {
                        String outAnswer = multiTextItem.getText().toString();
                        boolean validAnswer = ViewFactory.isValidInput(outAnswer, model.getItemType(i), true, possibleAnswers);
                        if (validAnswer) {
                            return buildAnswer(i);
                        }
                    }
                }
                else if (itemView instanceof RadioChoiceGroup) {
                    RadioChoiceGroup radioChoiceGroup = (RadioChoiceGroup) itemView;
                    return buildAnswer(i);
                } else if (itemView instanceof GroupRadioButton) {
                    if (itemView.hasFocus()) {
                        return buildAnswer(i);
                    }
                } else if (itemView instanceof TextItemTextBox) {
                    TextItemTextBox multiTextItem = (TextItemTextBox) itemView;
                    if (multiTextItem.hasFocus() && multiTextItem.valueChanged) {
                        return buildAnswer(i);
                    }
                } else if (itemView instanceof StepperField) {
                    StepperField stepperField = (StepperField) itemView;
                    TextItemEditText editText = stepperField.getStepperEditText();
                    if (editText == null) {
                        continue;
                    }
                    if (editText.hasFocus() && editText.valueChanged) {
                        if (stepperField.hasValidValue()) {
                            return buildAnswer(i);
                        }
                    }
                }
                else if (itemView instanceof InputBoxGroup) {
                    // An input box group qualifies when any of its boxes is focused with a changed
                    // value and the group is valid.
                    InputBoxGroup inputBoxGroup = (InputBoxGroup) itemView;
                    Iterator<InputBox> inputBoxIterator = inputBoxGroup.getInputBoxes().iterator();
                    while (inputBoxIterator.hasNext()) {
                        InputBox inputBox = inputBoxIterator.next();
                        if (inputBox.hasFocus() && inputBox.valueChanged) {
                            if (inputBoxGroup.valid) {
                                return buildAnswer(i);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void restoreOrder(int[] order) {
        tableContainer.removeAllViews();
        int l = order.length;

        for (int i = 0; i < l; i++) {
            int aktId = order[i];
            boolean isHeader = model.isGroupHeader(aktId);
            boolean onGroup = model.isShownInGroup(aktId, order);
            Byte groupId = model.getGroupId(aktId);
            LinearLayout parentView;
            TableLayout groupView;
            if (isHeader) {
                // The header's table is emptied so its members can be re-added in the new order; a
                // collapsed group also detaches the table from the header layout.
                boolean visible = model.isGroupExpanded(groupId);
                parentView = (LinearLayout) itemViews.get(aktId);
                groupView = groupTables.get(groupId);
                if (groupView != null) {
                    groupView.removeAllViews();
                }
                tableContainer.addView(parentView);
                if (!visible) {
                    parentView.removeView(groupView);
                }
            } else if (onGroup) {
                View horView = itemViews.get(aktId);
                groupView = groupTables.get(groupId);
                if (groupView != null) {
                    groupView.addView(horView);
                }
                // Each order entry adds exactly one child to the main table, keeping child
                // positions aligned with positions in the order.
                View spacer = new View(getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DEFAULT_ZERO, DEFAULT_ZERO);
                spacer.setLayoutParams(params);
                tableContainer.addView(spacer);
            } else {
                View childView = itemViews.get(aktId);
                // An item of a group that is not shown inside the group is taken out of the group
                // table before it joins the main table.
                if (model.isInGroup(aktId)) {
                    groupTables.get(groupId).removeView(childView);
                }
                tableContainer.addView(childView);
            }
        }

        configureEditors(order);
    }

    @Override
    public void onSearchTextChanged(View view, String query) {
        String questionId = model.getQuestionId();
        // Generate 'log text' event
        TextEvent event = new TextEvent(model.getScreenId(), query);
        // Dispatch 'log text' event
        listener.dispatchEvent(event);
    }

    /**
     * Schedules the delayed focus handling.
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Each draw cancels the pending focus runnable and posts it again 500 ms later, so it runs
        // only after drawing has paused for half a second; the handler's busy flag stays set until
        // it runs.
        super.onDraw(canvas);
        DelayHandler delayHandler = ClientProxy.getInstance().activity.delayHandler;
        delayHandler.busy = true;
        delayHandler.removeCallbacks(focusRunnable);
        delayHandler.postDelayed(focusRunnable, 500L);
    }


    /**
     * Runnable which starts focus event
     */
    public Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            DelayHandler delayHandler = ClientProxy.getInstance().activity.delayHandler;

            int index = pendingIndex;
            if (index > -1) {
                pendingFocus = true;
                onFocusChanged(index);
                pendingIndex = -1;
            }
            delayHandler.busy = false;
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v != null && v instanceof EditText && actionId == EditorInfo.IME_ACTION_DONE) {

            KeyboardUtils.hideCurrentKeyboard();

            v.clearFocus();
            return true;
        }
        return KeyboardUtils.moveFocusByKey(v, actionId);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // Only focus arriving at the dummy view matters; it hides the keyboard.
        if (v != null && v == dummyFocusView && hasFocus) {
            KeyboardUtils.hideCurrentKeyboard();
        }

    }

    /**
     * Removes the item given by the item number from the view lists.
     * @param itemNumber index of the item
     * @param doDisable  also detach the views from the layout
     */
    @Override
    public void removeItem(final int itemNumber, final boolean doDisable) {
        // The row's string tag, set in insertItem, decides which layouts lose the item. Whatever
        // the tag, the entry is removed from all five lists, so later indexes shift down by one to
        // match the model; doDisable controls only whether views leave their layouts.
        final View view = itemViews.get(itemNumber);
        final String tag = (String) view.getTag();

        // Removing a horizontal group drops its layout from the map and detaches its row.
        if (StringUtils2.areEqual(tag, "HORGROUP")) {
            if (doDisable) {
                Byte groupId = (Byte) view.getTag(R.id.tag_group_id);
                horizontalGroups.remove(groupId);
                removeItemView(itemNumber);
            }
        }
        else if (StringUtils2.areEqual(tag, "GROUP")) {
            // A vertical group is dropped from all three group maps before its row is detached.
            if (doDisable) {
                Byte groupId = (Byte) view.getTag(R.id.tag_group_id);
                groupContainers.remove(groupId);
                linearLayouts.remove(groupId);
                groupTables.remove(groupId);
                removeItemView(itemNumber);
            }
        }
        else if (StringUtils2.areEqual(tag, "GROUPITEM")) {
            // A vertical-group member's row is always emptied; with doDisable it also leaves the
            // group table and its spacer in the main table is removed.
            Byte groupId = (Byte) view.getTag(R.id.tag_group_id);

            View itemView = itemViews.get(itemNumber);
            if (itemView instanceof TableRow) {
                ((TableRow) itemView).removeAllViews();
            }
            else if (itemView instanceof LinearLayout) {
                ((LinearLayout) itemView).removeAllViews();
            }

            TableLayout grouptable = groupTables.get(groupId);
            if (grouptable != null && doDisable) grouptable.removeView(itemView);
            // The zero-size spacer that holds the member's position in the main table goes too.
            if (doDisable && tableContainer.getChildAt(itemNumber) != null) tableContainer.removeViewAt(itemNumber);
        }
        else if (StringUtils2.areEqual(tag, "HORGROUPITEM")) {
            // A horizontal member always queues its group for a grid rebuild; with doDisable its
            // row is detached and its main-table spacer removed.
            Byte groupId = (Byte) view.getTag(R.id.tag_group_id);
            if (groupId != null) dirtyHorGroups.add(groupId);
            if (doDisable) removeItemView(itemNumber);
            // The row lives in its group layout; its zero-size spacer in the main table goes too.
            if (doDisable && tableContainer.getChildAt(itemNumber) != null) tableContainer.removeViewAt(itemNumber);
        }
        else {
            if (doDisable) removeItemView(itemNumber);
        }

        // remove the views from the lists accordingly
        itemViews.remove(itemNumber);
        leftLabels.remove(itemNumber);
        rightLabels.remove(itemNumber);
        valueLabels.remove(itemNumber);
        inputViews.remove(itemNumber);
    }



    /**
     * Handling of focus changes
     * @param index     index of the view which want to keep/get/lose the focus
     */
    @Override
    public void onFocusChanged(int index) {
        // Moves focus to the item at index and decides whether to show the keyboard.
        if (lastFocused != null) {
            lastFocused.clearFocus();
        }
        // An input box group focuses its first box, an Executable runs its action and any other
        // view requests focus; each path refreshes pendingIndex from the model.
        final View target = inputViews.get(index);
        Log.i("moviii", "focusItem(),  isFocused = " + target.isFocused());
        if (!target.isFocused()) {
            Log.i("moviii", "view is NOT focused in MultiTextScreenView");

            if (target instanceof InputBoxGroup) {
                InputBoxGroup inputBoxGroup = (InputBoxGroup) target;
                inputBoxGroup.getInputBoxes().get(0).requestFocus();
                pendingIndex = model.getPendingFocusIndex();

            } else if (target instanceof Executable) {
                ((Executable) target).execute();
                pendingIndex = model.getPendingFocusIndex();
            }
            else {
                target.requestFocus();
                pendingIndex = model.getPendingFocusIndex();
            }

            // The keyboard is considered only for focus driven by focusRunnable or while the model
            // still has a pending index.
            if (pendingFocus || pendingIndex > -1) {
                byte type = model.getItemType(index);
                boolean showKeyboard = false;
                int kbState = KeyboardUtils.getInputMode(getContext());

                // Keyboard rule by type and input mode. Example: type 5 shows it only in mode 0;
                // type 3 or 23 in mode 0 or 2; an unlisted type such as 6 never.
                switch (type) {
                    case 2:
                    case 5:
                    case 21:
                    case 24:
                    case 35:
                        showKeyboard = kbState == 0;
                        break;

                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 7:
                    case 23:
                        showKeyboard = kbState == 0 || kbState == 2;
                        break;
                    default:
                        showKeyboard = false;
                }

                if (showKeyboard) {
                    KeyboardUtils.showKeyboard(target);
                }

                pendingFocus = false;
            }
        }
        else {
            Log.i("moviii", "view is focused in MultiTextScreenView");
            // An already focused Executable only refreshes the pending index and is not executed
            // again.
            if (target instanceof Executable) {
                pendingIndex = model.getPendingFocusIndex();
            }
        }
    }

    @Override
    public void onViewUpdated(View view) {
        // After a view reports an update, focus moves on to the next input through EditTextUtils.
        EditTextUtils.moveFocusToNext(view, inputViews, model);
    }

    @Override
    public void onViewRemoved(View view) {

    }

    @Override
    public void cleanup() {

        // After the base cleanup, date dialogs are dismissed, slider layout listeners are removed
        // from both observed views, and text editors cancel pending messages.
        super.cleanup();
        Iterator<View> viewIterator = inputViews.iterator();

        while (viewIterator.hasNext()) {
            View inputView = viewIterator.next();
            if (inputView instanceof DropDownEditText2) {
                ((DropDownEditText2) inputView).getClass();
            }
            else if (inputView instanceof DateInputField) {
                ((DateInputField) inputView).dismissDialog();
            }
            else if (inputView instanceof SliderField) {
                SliderField slider = (SliderField) inputView;
                slider.seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(slider);
                slider.valueText.getViewTreeObserver().removeOnGlobalLayoutListener(slider);
            }
            else if (inputView instanceof TextItemEditText) {
                ((TextItemEditText) inputView).cancelPendingMessages();
            }
        }
    }

    @Override
    public void onViewSelected(View view) {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Insert a view in the view list and in the view- and group hierarchy
     * @param index     id of the view element to add
     * @param refreshViews      also add the view to the table
     */
    @Override
    public void insertItem(int index, boolean refreshViews) {
        // Builds the views for item index and places them by kind: horizontal or vertical group
        // header, member of either group kind, or plain item. All five lists receive an entry at
        // index in every case, and group layouts are filled later by the refresh methods through
        // the dirty lists.
        byte groupId = model.getGroupId(index);
        Byte bGroupId = new Byte(groupId);

        boolean isGroupHeader = model.isGroupHeader(index);
        boolean isInGroup = model.isInGroup(index);
        View item = null;
        HorizontalItem horItem = null;
        if (isGroupHeader) {
            if (model.isHorizontalGroup(groupId)) {

                // The grid is built now from the current free space and stored in a tag, because
                // members inserted later look up their cell in it; the header must therefore be
                // inserted before its members.
                HorizontalItem[][] items = model.buildItemGrid(groupId, measureFreeSpace(this.screenSize, model, model, groupId), this, ViewUtils.getInstance());
                HorizontalGroupLayout horizontalLayout = new HorizontalGroupLayout(this.getContext(), items, model.getGroupColumnCount(groupId), model.getGroupSpacing(groupId), model.getGroupAlignment(groupId));
                horizontalLayout.setTag(R.id.tag_horgroupitems, items);
                horizontalLayout.setTag(R.id.tag_group_id, bGroupId);
                horizontalGroups.put(groupId, horizontalLayout);
                ViewStyles.applyBackground(horizontalLayout, model.hasItemBackground(index), model.getItemBackgroundColor(index), model.getBorderStyle(index),
                        WidgetDimens.BACKGROUND_STYLE);
                byte supergroupId;
                // A horizontal group nested in a vertical group goes into the parent's table at
                // its position among the parent's items, with a spacer in the main table when
                // views are placed. Example: with parent items [3, 5, 6] and index 5 it is added
                // at table position 1.
                if ((supergroupId = model.getParentGroupId(groupId)) != -1) {
                    itemViews.add(index, horizontalLayout);
                    horizontalLayout.setTag("GROUPITEM");
                    int[] groupItems = model.getGroupItems(supergroupId);
                    int l = groupItems.length;
                    for (int i = 0; i < l; i++) {
                        if (index == groupItems[i]) {
                            groupTables.get(supergroupId).addView(horizontalLayout, i);
                        }
                    }

                    if (refreshViews) {
                        View spacer = new View(getContext());
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DEFAULT_ZERO, DEFAULT_ZERO);
                        spacer.setLayoutParams(params);
                        tableContainer.addView(spacer, index);
                    }
                }
                else {
                    // A top-level horizontal group sits directly in the main table at its index.
                    horizontalLayout.setTag("HORGROUP");
                    itemViews.add(index, horizontalLayout);
                    if (refreshViews) {
                        tableContainer.addView(horizontalLayout, index);
                    }
                }

                // The header's input slot is a placeholder tagged as disabled, and its labels are
                // unattached views.
                View placeholder = new View(getContext());
                placeholder.setTag(352321536, Boolean.FALSE);
                inputViews.add(index, placeholder);

                leftLabels.add(index, new LinkTextView(getContext()));
                rightLabels.add(index, new LinkTextView(getContext()));
                valueLabels.add(index, new LinkTextView(getContext()));
            }
            else {
                // Vertical group headers queue their group so its table is filled at the next
                // refresh.
                boolean grouped = model.isGroupExpanded(groupId);

                if (!dirtyGroups.contains(groupId)) {
                    dirtyGroups.add(Byte.valueOf(groupId));
                }
                LinearLayout groupLayout = (LinearLayout) inflater.inflate(R.layout.synevel_multitext_group_layout, null);
                LinearLayout titleLayout = (LinearLayout) groupLayout.findViewById(R.id.MultiTextScreenGroupTitleLayout);
                TableLayout innerTable = (TableLayout) groupLayout.findViewById(R.id.MultiTextScreenGroupItemsTable);

                boolean expanded = model.isGroupExpanded(groupId);
                String text = model.getLabel(index);
                Orientation horizontalAlignment = model.getLabelStyle(index);
                byte labelAlignment = model.getLabelPlacement(index);
                Bitmap image = model.getImage(index);
                boolean backFocus = model.hasItemBackground(index);
                int fgr = model.getItemBackgroundColor(index);
                item = groupLayout;
                // The header view carries the group id as plain tag and the index as id; the group
                // layout gets the string tag and group-id tag that removeItem and assignIds read.
                final GroupExpandView groupItemView = new GroupExpandView(getContext(), text, horizontalAlignment, labelAlignment, image, expanded, dimensions, this, parentListener, backFocus, fgr);
                groupItemView.setClickable(true);
                groupItemView.setTag(Byte.valueOf(groupId));
                groupItemView.setId(index);
                titleLayout.addView(groupItemView);

                View placeholder = new View(getContext());
                placeholder.setTag(352321536, Boolean.valueOf(model.isEnabled(index)));

                leftLabels.add(index, new LinkTextView(getContext()));
                inputViews.add(index, placeholder);
                rightLabels.add(index, new LinkTextView(getContext()));
                valueLabels.add(index, new LinkTextView(getContext()));

                linearLayouts.put(new Byte(groupId), groupLayout);
                groupContainers.put(new Byte(groupId), groupItemView);
                groupTables.put(new Byte(groupId), innerTable);

                groupLayout.setTag("GROUP");
                groupLayout.setTag(R.id.tag_group_id, new Byte(groupId));
                itemViews.add(index, groupLayout);

                if (refreshViews) {
                    tableContainer.addView(groupLayout, index);
                }

                // A collapsed group starts without its inner table in the layout; updateItemView
                // attaches it on expand.
                if (!grouped) {
                    LinearLayout collapsedLayout = linearLayouts.get(bGroupId);
                    TableLayout table = groupTables.get(new Byte(bGroupId.byteValue()));
                    collapsedLayout.removeView(table);
                }
            }
        }
        else if (isInGroup) {
            if (model.isHorizontalGroup(groupId)) {

                // The member's cell is searched row by row by item index; the labeled break leaves
                // horItem at the matching cell, or at the last visited cell when none matches.
                HorizontalItem[][] tagitems = (HorizontalItem[][]) horizontalGroups.get(groupId).getTag(R.id.tag_horgroupitems);

                // we have to find the horizontal item for a specific index
                search:
                for (int r = 0; r < tagitems.length; r++) {
                    for (int c = 0; c < tagitems[r].length; c++) {
                        horItem = tagitems[r][c];
                        if (horItem.itemIdx == index) {
                            break search;
                        }
                    }
                }

                item = createItemView(index, horItem);
                item.setTag("HORGROUPITEM");
                item.setTag(R.id.tag_group_id, bGroupId);
                itemViews.add(index, item);

                if (!dirtyHorGroups.contains(groupId)) {
                    dirtyHorGroups.add(Byte.valueOf(groupId));
                }
            }
            else {
                // Members of vertical groups are queued for a table rebuild without a duplicate
                // check, unlike the horizontal branch.
                item = createItemView(index, null);
                item.setTag(R.id.tag_group_id, bGroupId);
                itemViews.add(index, item);
                item.setTag("GROUPITEM");

                // refresh the group
                dirtyGroups.add(Byte.valueOf(groupId));
            }
            // Group members are placed only as zero-size spacers in the main table; their rows sit
            // in the group layout.
            if (refreshViews) {
                View spacer = new View(getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DEFAULT_ZERO, DEFAULT_ZERO);
                spacer.setLayoutParams(params);
                tableContainer.addView(spacer, index);
            }
        }
        else {
            item = createItemView(index, null);
            item.setTag("NORMALITEM");
            itemViews.add(index, item);
            if (refreshViews) {
                tableContainer.addView(item, index);
            }
        }

        // Model margins and padding are applied to the item's row view.
        Insets margin, padding;
        margin = model.getMargins(index);
        ViewStyles.applyMarginsToViews(margin, item);
        padding = model.getPaddings(index);
        ViewStyles.applyPaddingToViews(padding, item);

    }


}
