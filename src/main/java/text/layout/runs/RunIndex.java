package text.layout.runs;

import app.list.sort.Orderable;

/**
 * The position of a run among the screens of a compositum, sorted by its category and then by
 * its position.
 */
public class RunIndex implements Orderable {
    public final int position;
    public final RunInfo info;

    public RunIndex(int position, RunInfo info) {
        this.position = position;
        this.info = info;
    }

    @Override
    public int compareTo(Object other) {
        RunIndex o = (RunIndex) other;
        return info.category != o.info.category ? info.category - o.info.category : position - o.position;
    }
}
