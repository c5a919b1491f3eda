/*
 * Shows a calendar screen built from a TextElement screen model, with three calendar views of
 * which only one is attached to the content area, chosen by the model's view type. The constructor
 * and rebuildViews build the same tree in the same order: header, question text, the chosen
 * calendar, an optional action button, and then a min/max date range applied to all three views.
 * User actions become AnswerValue objects that are sent through the navigator. The selected date
 * is written back to the model as a yyyy-MM-dd string, so it survives a rebuild. A view switch
 * first saves the selection and then dispatches a ToggleViewEventData, and refresh rebuilds
 * everything once the model's view type no longer matches.
 */
package app.calendar.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zenlaro.client.android.muve.street.app.R;

import app.calendar.widget.CalendarMonthView;
import app.camera3.ClientProxy;
import app.controller.event.input.ToggleViewEventData;
import app.common.engine.core.content.event.listener.ActionButtonListener;
import app.common.engine.core.content.event.listener.BarcodeInputListener;
import app.common.engine.core.content.event.listener.ScreenEventListener;
import app.model.element.TextElement;
import app.synevel.screen.SynevelScreen;
import app.screen.base.BaseScreen;
import app.session.engine.StartupDelegate;
import c.h.a.a.w.calendar.MonthCalendarView;
import app.ui.calendar.week.WeekCalendarView;
import app.ui.form.group.DismissListener;
import app.ui.headerbar.SwitchViewBarView;
import app.ui.headerbar.SwitchViewListener;
import app.ui.input.DisplayUtils;
import app.ui.input.KeyboardUtils;
import app.ui.input.Size2;
import app.ui.titlebar.ComplexTitleBar;
import app.ui.titlebar.ComplexToolbar;
import app.ui.titlebar.api.ActionListener;
import app.ui.titlebar.api.FooterTitleBarView;
import app.ui.titlebar.api.TitleBarView;
import app.wire.survey.AnswerValue;
import app.wire.survey.ScreenGroup;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarScreenView extends BaseScreen implements BarcodeInputListener, ActionButtonListener, ScreenEventListener, MonthCalendarView.Callbacks, ActionListener, SwitchViewListener {

    public static final String TAG = CalendarScreenView.class.getSimpleName();

    /**
     * The screen group passed to the constructor, cast to TextElement, so construction throws
     * ClassCastException for any other kind of group; every setting here is read from it, and each
     * sync writes the selected date back into it.
     */
    public final TextElement screenModel;

    /**
     * Picks the attached view: 0 attaches monthView, 2 attaches dayView, and any other value
     * attaches weekView. It is read from the model only at construction and in
     * rebuildViews(false), so applyLayout keeps the current value.
     */
    public byte viewType;

    /**
     * One fixed pattern and Locale.US for parsing the model's selected, min and max dates and for
     * formatting the selection written back, so the string round trip does not depend on the
     * device locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public final DisplayUtils.DensityBucket resources;

    public final DisplayMetrics metrics;

    public final SynevelScreen navigator;

    /**
     * Parsed from selectedDateKey and handed to each new calendar view as its start date; it falls
     * back to the current time when the key is blank or unparseable.
     */
    public Date selectedDate;

    /**
     * The raw model string that selectedDate was last parsed from; rebuildViews compares it with
     * the model's current value and reparses only when the two differ.
     */
    public String selectedDateKey;

    /**
     * Passed to every calendar view when it is created; applyLayout replaces it before the views
     * are recreated.
     */
    public Size2 dataProvider;

    public CalendarMonthView monthView;

    public app.calendar.grid.MonthCalendarView weekView;

    public WeekCalendarView dayView;

    public TitleBarView actionView;

    public FooterTitleBarView pagerView;

    public SwitchViewBarView switchViewButton;

    /**
     * Set only in the standard layout and null with the special layout, so onDraw never scrolls
     * there.
     */
    public ScrollView scrollContainer;

    /**
     * Holds the question text and the attached calendar view, and in the special layout also the
     * title bar and the action toolbar; rebuildViews empties it completely before refilling it.
     */
    public ViewGroup contentView2;

    /**
     * When true, the next onDraw tries once to scroll to the current time; it starts true and is
     * set again on every view switch.
     */
    public boolean needsScroll = true;

    @Override
    public boolean isScrollable() {
        return false;
    }

    /**
     * selectedDate must be parsed before the three calendar views are created because each view
     * takes it as its start date; the range is applied last, after the views exist.
     */
    public CalendarScreenView(View view, ScreenGroup object, boolean remote, SynevelScreen navigator, DismissListener dismissListener, StartupDelegate delegate, Size2 model) {
        super(view, object, remote, navigator, dismissListener, delegate);

        this.screenModel = (TextElement) object;
        this.navigator = navigator;
        this.dataProvider = model;
        this.metrics = ClientProxy.getInstance().getDisplayMetrics();
        this.resources = DisplayUtils.getDensityBucket();

        this.viewType = screenModel.getViewType();

        DateFormat timeFormat =
                DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault());
        if (timeFormat instanceof SimpleDateFormat) {
            ((SimpleDateFormat) timeFormat).toPattern().indexOf('H');
        }

        // The footer bar is always created; in the standard layout it also serves as actionView,
        // while the special layout uses a separate simple header.
        pagerView = createFooterBar();

        Bitmap actionIcon = dimensions.getActionIcon(false);
        Bitmap actionPressedIcon = dimensions.getActionIcon(true);

        // Special layout: contentView2 is a fresh view added directly to this screen, and the
        // switch header is built with it and with week-view icons until updateSwitchButton sets
        // the icons for the model's switch type.
        if (hasSpecialLayout) {
            contentView2 = ViewFactory.createContentView(getContext());
            addView(contentView2);

            Bitmap currentIcon = dimensions.getWeekViewIcon(false);

            Bitmap currentPressedIcon = dimensions.getWeekViewIcon(true);

            switchViewButton = addSwitchViewHeader(contentView2, currentIcon, currentPressedIcon, this);
            updateHeader();

            actionView = addSimpleHeader(actionIcon, actionPressedIcon, this);

        } else {
            // Standard layout: the header comes from createHeaderBar, and contentView2 is the
            // SynevelScreenContent view inside the inflated scroll layout, so the calendar scrolls
            // with scrollContainer.
            switchViewButton = createHeaderBar(screenModel);
            switchViewButton.setSwitchViewButtonListener(this);
            scrollContainer = ViewFactory.inflateScreenLayout(screenModel);
            addView(scrollContainer);
            contentView2 = scrollContainer.findViewById(R.id.SynevelScreenContent);

            actionView = this.pagerView;
            actionView.setActionButtonIcons(actionIcon, actionPressedIcon);
            actionView.setActionButtonListener(this);
        }

        // Added before the calendar view so that the question text sits above it.
        addQuestionText(screenModel.getQuestionText(), contentView2);

        selectedDateKey = screenModel.getSelectedDate();
        selectedDate = parseDate(selectedDateKey);

        // All three views are built even though only one is attached; setRange and refresh act on
        // all three.
        monthView =
                new CalendarMonthView(getContext(), screenModel, dataProvider, this.resources, this.metrics, selectedDate, this, screenType, hasSpecialLayout);
        weekView =
                new app.calendar.grid.MonthCalendarView(getContext(), screenModel, dataProvider, this.resources, this.metrics, selectedDate, this, screenType, hasSpecialLayout);
        dayView =
                new WeekCalendarView(getContext(), screenModel, dataProvider, this.resources, this.metrics, selectedDate, this, screenType, hasSpecialLayout);

        // Add the initial view based on the viewType
        if (viewType != 0) {
            if (viewType != 2) {
                contentView2.addView(weekView);
            } else {
                contentView2.addView(dayView);
            }
        } else {
            contentView2.addView(monthView);
        }

        // Visibility follows the model's switch flag; updateSwitchButton then picks the icon pair.
        switchViewButton.setSwitchViewButtonVisible(screenModel.isSwitchViewEnabled());

        updateSwitchButton();

        // Show the action button if enabled
        if (screenModel.hasActionButton()) {
            String resourceId2 = screenModel.getActionButtonText();
            // A blank label falls back to the text "additional-navigation".
            if (StringUtils2.isBlank(resourceId2)) {
                resourceId2 = "additional-navigation";
            }
            actionView.setActionButtonVisible(true, resourceId2);

            // In the special layout the toolbar is appended after the calendar so it sits below
            // it; in the standard layout it is the footer and is not added here.
            if (hasSpecialLayout) {
                contentView2.addView((ComplexToolbar) actionView);
            }
        }

        // Apply the min/max date range; skipped when both are blank.
        String minDateString = screenModel.getMinDate();
        String maxDateString = screenModel.getMaxDate();

        // Either bound alone is enough, and a blank bound is passed as null; for example, a min
        // with a blank max gives setRange(min, null, false) on each view. If either string fails
        // to parse, the catch skips setRange for all three views.
        if (!StringUtils2.isBlank(minDateString) ||
                !StringUtils2.isBlank(maxDateString)) {
            try {
                // Parse min and max dates
                Date minDate = null;
                if (!StringUtils2.isBlank(minDateString)) {
                    minDate = dateFormat.parse(minDateString);
                }
                Date maxDate = null;
                if (!StringUtils2.isBlank(maxDateString)) {
                    maxDate = dateFormat.parse(maxDateString);
                }

                monthView.setRange(minDate, maxDate, false);
                weekView.setRange(minDate, maxDate, false);
                dayView.setRange(minDate, maxDate, false);
            } catch (ParseException pe) {
            }
        }

        setContentDescription("CalendarScreenView");
    }

    /**
     * Reloads the calendar with the latest settings from the screen model.
     */
    @Override
    public void onRefresh() {
        // Rereads viewType from the model; applyLayout instead keeps the current viewType.
        rebuildViews(false);
    }

    /**
     * Reloads the calendar views with a new data provider.
     *
     * @param provider New provider to be set.
     */
    @Override
    public void applyLayout(Size2 provider) {
        // Must be set before rebuildViews, which hands dataProvider to the new views; passing true
        // keeps the current viewType.
        this.dataProvider = provider;
        rebuildViews(true);
    }

    /**
     * Handler for switch type button event.
     */
    @Override
    public void onSwitchViewClick() {


        // Reset so that the view shown after the switch scrolls to the current time on its first
        // draw.
        needsScroll = true;
        // The current selection goes into the model before the event, so the rebuild that follows
        // starts on that date rather than on the old one.
        syncSelectedDate();
        ToggleViewEventData smv = new ToggleViewEventData(screenModel.getScreenId());
        listener.dispatchEvent(smv);
    }

    /**
     * Formats the attached view's selection: the month view uses getCurrentlySelectedDate and the
     * other two getCurrentlySelectedDay. Any viewType other than 0 or 2 reads weekView, which
     * matches how the views are attached.
     */
    public final String getSelectedDateText() {
        switch (viewType) {
            case 0:
                return dateFormat.format(monthView.getCurrentlySelectedDate());
            case 2:
                return dateFormat.format(dayView.getCurrentlySelectedDay());
            default:
                return dateFormat.format(weekView.getCurrentlySelectedDay());
        }
    }

    /**
     * Copies the attached view's selection into selectedDate and into the model; a viewType
     * outside 0 to 2 reads no view and writes the previous selectedDate back unchanged.
     */
    public final void syncSelectedDate() {
        switch (viewType) {
            case 0:
                selectedDate = monthView.getCurrentlySelectedDate();
                break;
            case 1:
                selectedDate = weekView.getCurrentlySelectedDate();
                break;
            case 2:
                selectedDate = dayView.getCurrentlySelectedDate();
                break;
        }

        // selectedDateKey is not updated here, so the next rebuildViews sees that the model string
        // differs and reparses it.
        screenModel.setSelectedDate(dateFormat.format(selectedDate));
    }

    /**
     * Acts only when the switch is enabled: switch type 0, 1 or 2 sets the month, week or day icon
     * pair, and any other type keeps the current icons. It never hides the button, because callers
     * set its visibility first.
     */
    public final void updateSwitchButton() {
        // Update switch type toggle button visibility based on calendar screen view
        if (switchViewButton != null) {
            if (screenModel.isSwitchViewEnabled()) {
                byte type = screenModel.getSwitchViewType();
                switchViewButton.setSwitchViewButtonVisible(true);

                switch (type) {
                    case 0:
                        switchViewButton.setSwitchViewIcons(
                                dimensions.getMonthViewIcon(false),
                                dimensions.getMonthViewIcon(true));
                        break;
                    case 1:
                        switchViewButton.setSwitchViewIcons(
                                dimensions.getWeekViewIcon(false),
                                dimensions.getWeekViewIcon(true));
                        break;
                    case 2:
                        switchViewButton.setSwitchViewIcons(
                                dimensions.getDayViewIcon(false),
                                dimensions.getDayViewIcon(true));

                        break;
                }
            }
        }
    }

    /**
     * Only in the special layout, where switchViewButton is a ComplexTitleBar: binds the title and
     * sets the whole bar to GONE when the switch is disabled and the title is blank.
     */
    public final void updateHeader() {
        if (hasSpecialLayout) {
            if (switchViewButton != null) {
                ComplexTitleBar titleBarView = (ComplexTitleBar) switchViewButton;
                titleBarView.setSwitchViewButtonEnabled(screenModel.isSwitchViewEnabled());
                titleBarView.bindTitle(screenModel);

                titleBarView.setVisibility((screenModel.isSwitchViewEnabled() == false
                        && StringUtils2.isBlank(screenModel.getTitle())) ? View.GONE : View.VISIBLE);
            }
        }
    }

    // Open Event
    public void openEvent(int rowIndex) {

        // The row's event id, label and value go to the navigator as this screen's answer.
        AnswerValue value = new AnswerValue(screenModel.getEventId(rowIndex),
                screenModel.getEventLabel(rowIndex),
                screenModel.getEventValue(rowIndex));

        navigator.sendAnswerResponse(value, screenModel.getScreenId());
    }

    public void onEventLongClick(int rowIndex) {
        // The keyboard is hidden before a menu item is built from the row's event data and menu
        // text and queued on the navigator.
        KeyboardUtils.hideKeyboard(this);

        // Event data for the menu item
        AnswerValue value = new AnswerValue(screenModel.getEventId(rowIndex),
                screenModel.getEventLabel(rowIndex),
                screenModel.getEventValue(rowIndex));

        byte menuItemText = screenModel.getEventMenuText(rowIndex);

        navigator.enqueue(createMenuItem(menuItemText, value));
    }

    // Create Event
    public void createEvent(String clickedMonthText) {

        // Only do callback if create is enabled
        if (screenModel.isCreateEnabled()) {

            // clickedMonthText becomes the answer's value exactly as given.
            AnswerValue value = new AnswerValue(screenModel.getCreateAnswerId(),
                    screenModel.getCreateAnswerLabel(), clickedMonthText);

            navigator.sendAnswerResponse(value, screenModel.getScreenId());
        }
    }

    /**
     * A blank string and a parse failure both return ViewFactory's calendar time instead of
     * signalling an error, so callers always get a date to show.
     */
    public final Date parseDate(String dateString) {
        if (!StringUtils2.isBlank(dateString)) {
            try {
                return dateFormat.parse(dateString);
            } catch (ParseException pe) {
            }
        }

        // Error parsing returns the current date
        return ViewFactory.getCalendar().getTime();
    }

    /**
     * Replaces all three calendar views and refills contentView2 from scratch. With recalcContent
     * false the view type is reread from the model, and with true, as from applyLayout, the
     * current one is kept.
     */
    public final void rebuildViews(boolean recalcContent) {
        // This also removes the title bar and action toolbar of the special layout, which is why
        // both are added again below.
        contentView2.removeAllViews();
        contentView2.invalidate();

        if (!recalcContent) {
            viewType = screenModel.getViewType();
        }

        if (!StringUtils2.equalsSafe(selectedDateKey, screenModel.getSelectedDate())) {
            selectedDateKey = screenModel.getSelectedDate();
            selectedDate = parseDate(selectedDateKey);
        }

        // Recreate the month, week and day views
        monthView =
                new CalendarMonthView(getContext(), screenModel, dataProvider, this.resources, this.metrics, selectedDate, this, screenType, hasSpecialLayout);
        weekView =
                new app.calendar.grid.MonthCalendarView(getContext(), screenModel, dataProvider, this.resources, this.metrics, selectedDate, this, screenType, hasSpecialLayout);
        dayView =
                new WeekCalendarView(getContext(), screenModel, dataProvider, this.resources, this.metrics, selectedDate, this, screenType, hasSpecialLayout);

        if (hasSpecialLayout) {
            // The title bar goes back in first, so the special layout keeps the order title bar,
            // question text, calendar, action toolbar.
            contentView2.addView((ComplexTitleBar) switchViewButton);

            addQuestionText(screenModel.getQuestionText(), contentView2);

            // Add the initial view based on the viewType
            if (viewType != 0) {
                if (viewType != 2) {
                    contentView2.addView(weekView);
                } else {
                    contentView2.addView(dayView);
                }
            } else {
                contentView2.addView(monthView);
            }

            // Show the action button if enabled
            if (screenModel.hasActionButton()) {
                // The existing toolbar is only reattached; its label and visibility, set in the
                // constructor, are not set again.
                contentView2.addView((ComplexToolbar) actionView);
            }
        } else {
            addQuestionText(screenModel.getQuestionText(), contentView2);

            // Add the initial view based on the viewType
            if (viewType != 0) {
                if (viewType != 2) {
                    contentView2.addView(weekView);
                } else {
                    contentView2.addView(dayView);
                }
            } else {
                contentView2.addView(monthView);
            }
        }

        switchViewButton.setSwitchViewButtonVisible(screenModel.isSwitchViewEnabled());

        if (hasSpecialLayout) {
            updateHeader();
        }
        updateSwitchButton();

        // Apply the min/max date range; skipped when both are blank.
        String minDateString = screenModel.getMinDate();
        String maxDateString = screenModel.getMaxDate();

        // Same handling as in the constructor; ranges set on the discarded views are lost, so they
        // are applied to the new ones.
        if (!StringUtils2.isBlank(minDateString) ||
                !StringUtils2.isBlank(maxDateString)) {
            try {
                // Parse min and max dates
                Date minDate = null;
                if (!StringUtils2.isBlank(minDateString)) {
                    minDate = dateFormat.parse(minDateString);
                }
                Date maxDate = null;
                if (!StringUtils2.isBlank(maxDateString)) {
                    maxDate = dateFormat.parse(maxDateString);
                }

                monthView.setRange(minDate, maxDate, false);
                weekView.setRange(minDate, maxDate, false);
                dayView.setRange(minDate, maxDate, false);
            } catch (ParseException pe) {
            }
        }
    }

    @Override
    public Object getEventData() {
        // Only when create is enabled is an answer returned, holding the back answer id and label
        // with the attached view's date as its value; otherwise the result is null.
        if (screenModel.isCreateEnabled()) {
            AnswerValue value = new AnswerValue(screenModel.getBackAnswerId(),
                    screenModel.getBackAnswerLabel(),
                    getSelectedDateText());

            return value;
        }
        return null;
    }

    @Override
    // Action
    public void onActionClick() {

        // An action answer id of -1 makes the click do nothing; otherwise the attached view's date
        // is sent with the action answer id and label.
        if (screenModel.getActionAnswerId() != -1) {
            AnswerValue value = new AnswerValue(screenModel.getActionAnswerId(),
                    screenModel.getActionAnswerLabel(),
                    getSelectedDateText());

            String actionButtonLabel = screenModel.getActionAnswerLabel();
            String selectesValue = getSelectedDateText();
            navigator.sendAnswerResponse(value, screenModel.getScreenId());
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public boolean hasFooter() { return true; }

    @Override
    public boolean handleBack(boolean bIsLeft) { return true; }

    @Override
    public void onResumeScreen() {
    }

    @Override
    public void release() {
    }

    /**
     * Scrolls at most once per needsScroll cycle, and only when the model asks for it.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!needsScroll || !screenModel.isScrollToCurrentTime()) return;
        // Cleared before the offset is known, so a zero offset or a null scrollContainer also uses
        // up the attempt.
        needsScroll = false;

        int scrollY = 0;
        // Only viewType 1 or 2 gives an offset; with viewType 0 scrollY stays 0 and nothing
        // scrolls. For example, if dayView reports 640, scrollContainer scrolls to y 640.
        switch (viewType) {
            case 2:
                scrollY = dayView.getCurrentTimeYOffset();
                break;
            case 1:
                scrollY = weekView.getCurrentTimeYOffset();
                break;
        }

        if (scrollY > 0 && scrollContainer != null) {
            scrollContainer.scrollTo(0, scrollY);
        }
    }

    @Override
    public void refresh() {
        // The switch changed the model's page: the calendar reloads on it.
        if (viewType != screenModel.getViewType()) {
            onRefresh();
            return;
        }
        // Posted so the refresh runs after pending UI work. Each of the three views rebuilds its
        // page at its current selection.
        post(new Runnable() {
            @Override
            public void run() {
                weekView.populate(weekView.getCurrentlySelectedDay());
                monthView.rebuildCalendar(monthView.getCurrentlySelectedDate());
                dayView.rebuild(dayView.getCurrentlySelectedDay());
            }
        });
    }
}
