package text.layout.runs;

import app.list.sort.Orderable;
import app.wire.survey.ScreenGroup;

import java.util.Hashtable;

/**
 * The screens of one row of a RunSequence, keyed by their position in the row; rows order by
 * their line byte.
 */
public class RunBucket implements Orderable {
    public final Hashtable byKey;
    public final byte line;
    /** The row's screens in position order, once sorted. */
    public ScreenGroup[] sorted;

    public RunBucket(Hashtable byKey, byte line) {
        this.byKey = byKey;
        this.line = line;
    }

    @Override
    public int compareTo(Object other) {
        return line - ((RunBucket) other).line;
    }
}
