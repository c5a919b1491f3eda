package app.datepicker.model;

/**
 * A point in time in milliseconds since the epoch, as a picker starts at.
 */
public class TimeMillis {

    public final long millis;

    public TimeMillis(long millis) {
        this.millis = millis;
    }
}
