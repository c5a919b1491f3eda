/*
 * Declares a text element whose members return EventIndex values, short answer ids paired with
 * String labels, String dates, display and view modes, and style objects. setSelectedDate is its
 * only void member and the only one that takes a value to store.
 */
package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Текстовый элемент экрана.
 */
public interface TextElement extends ScreenGroup,
        SizedElement,
        app.api.query.ShortQuery, app.api.query.ByteQuery {

    /** Получить индекс события */
    public calendar.screen.EventIndex getEventIndex();

    /** Получить подсказку */
    public String getHint();

    /** Получить выравнивание текста */
    public byte getAlign();

    /** Члены, которые вызывают экраны. */
    public boolean areMarkersHidden();
    /**
     * Each short answer id has a String label getter beside it: action, back and create ids each
     * pair with the matching label method.
     */
    public short getActionAnswerId();
    public String getActionAnswerLabel();
    public String getActionButtonText();
    /**
     * getEventIndex, getAppointmentSource and getEntries all return EventIndex as three separate
     * methods.
     */
    public calendar.screen.EventIndex getAppointmentSource();
    public short getBackAnswerId();
    public String getBackAnswerLabel();
    public short getCreateAnswerId();
    public String getCreateAnswerLabel();
    public app.layout.style.Orientation getDateRange();
    public byte getDisplayMode();
    public calendar.screen.EventIndex getEntries();
    /**
     * getEventId, getEventLabel, getEventMenuText and getEventValue are the only per-index members
     * here.
     */
    public short getEventId(int index);
    public String getEventLabel(int index);
    public byte getEventMenuText(int index);
    public String getEventValue(int index);
    public app.layout.style.Settings2 getHeaderStyle();
    public app.layout.style.Metrics getKey();
    /**
     * getMaxDate, getMinDate and getSelectedDate return Strings. The interface fixes no date
     * format.
     */
    public String getMaxDate();
    public String getMinDate();
    public app.layout.style.Metrics getMode();
    public app.layout.style.Settings2 getPickerType();
    public String getSelectedDate();
    public app.layout.style.Orientation getRangeStyle();
    public byte getSwitchViewType();
    public app.layout.style.Settings2 getValue();
    public byte getViewType();
    public app.layout.style.Orientation getWeekendDays();
    public boolean hasActionButton();
    public boolean isCreateEnabled();
    public boolean isScrollToCurrentTime();
    public boolean isSwitchViewEnabled();
    /**
     * Takes a String like getSelectedDate returns, and declares no exception.
     */
    public void setSelectedDate(String value);
}
