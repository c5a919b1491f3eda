package app.screen.table;

import app.dns.reply.Answer;
import app.list.sort.Comparison;

/**
 * Orders reply answers by ascending colIndex.
 */
public class OffsetComparator implements Comparison {

    public OffsetComparator(ElementTable elementTable) {
    }

    public int compare(Object obj, Object obj2) {
        // Difference of the indexes: 3 against 5 gives -2, so the first sorts earlier.
        return ((Answer) obj).colIndex - ((Answer) obj2).colIndex;
    }
}
