package app.controller.event.input;

/**
 * A screen switches between its views (list and detail, calendar pages); viewState tells which.
 */
public class ToggleViewEventData {

    public final int screenIndex;
    public final boolean viewState;

    public ToggleViewEventData(int screenIndex) {
        this(screenIndex, false);
    }

    public ToggleViewEventData(int screenIndex, boolean viewState) {
        this.screenIndex = screenIndex;
        this.viewState = viewState;
    }

    @Override
    public String toString() {
        return "ToggleViewEventData [screenIndex=" + screenIndex + ", viewState=" + viewState + "]";
    }
}
