package app.controller.event.input;

/**
 * A search on a question screen (event 235): one search text, or one search key per column.
 */
public class TextEvent {

    public final int screenIndex;
    public final String[] keywords;
    /** True when the keywords are per-column keys rather than one search text. */
    public final boolean keysOnly;

    public TextEvent(int screenIndex, String text) {
        this.screenIndex = screenIndex;
        this.keywords = new String[] {text};
        this.keysOnly = false;
    }

    public TextEvent(int screenIndex, String[] keys) {
        this.screenIndex = screenIndex;
        this.keywords = keys;
        this.keysOnly = true;
    }

    @Override
    public String toString() {
        return "TextEvent [screenIndex=" + screenIndex + ", keysOnly=" + keysOnly + ", keywords=" + java.util.Arrays.toString(keywords) + "]";
    }
}
