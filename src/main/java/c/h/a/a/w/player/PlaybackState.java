package c.h.a.a.w.player;

public class PlaybackState {
    /** The current bounds. */
    public Size2 bounds = new Size2();

    /** The current width. */
    public int width;

    /** The current height. */
    public int height;

    /**
     * Holds only the left and top offset; width and height live in the outer class.
     */
    public static class Size2 {
        /** The current left value. */
        public int left;

        /** The current top value. */
        public int top;
    }
}
