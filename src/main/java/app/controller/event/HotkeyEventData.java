/*
 * An immutable pair of a hotkey string and an arbitrary event payload, held in public final fields
 * that the constructor sets once; toString prints both, showing "null" for a missing value.
 */
package app.controller.event;

/**
 * Holds a hotkey together with its event data. */
public class HotkeyEventData {

    public final String hotKey;
    public final Object eventData;


    public HotkeyEventData(String hotKey, Object eventData) {
        this.hotKey = hotKey;
        this.eventData = eventData;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("HotkeyEventData [hotKey=")
                .append(hotKey)
                .append(", eventData=")
                .append(eventData)
                .append("]");
        return builder.toString();
    }

}
