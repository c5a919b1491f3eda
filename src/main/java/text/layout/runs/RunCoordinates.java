package text.layout.runs;

/**
 * Where a screen stands in the grid of its RunSequence.
 */
public class RunCoordinates {
    public final boolean unbreakable;
    public final boolean reversed;
    public final byte x;
    public final byte y;
    /** Number of the level group the screen belongs to, from 1. */
    public byte lineIndex;
    /** Whether the screen is alone in its level group. */
    public boolean single;

    public RunCoordinates(boolean unbreakable, boolean reversed, byte x, byte y) {
        this.unbreakable = unbreakable;
        this.reversed = reversed;
        this.x = x;
        this.y = y;
    }
}
