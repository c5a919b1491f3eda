/*
 * Holds a fixed sequence number, label and timestamp with a replaceable data array. compareTo
 * orders records by timestamp only, so two records with equal timestamps compare as 0 whatever
 * their sequence.
 */
package app.synevel.data;

import app.list.sort.Orderable;

public class TimedRecord implements Orderable {

    public final long sequence;
    public final String label;
    public final long timestamp;
    public byte[] data;

    public TimedRecord(long sequence, String label, long timestamp, byte[] data) {
        this.sequence = sequence;
        this.label = label;
        this.timestamp = timestamp;
        this.data = data;
    }

    /**
     * Null or a non-TimedRecord compares as 0; comparison avoids subtraction, so long values
     * cannot overflow.
     */
    public int compareTo(Object obj) {
        final TimedRecord item;
        if (obj == null || !(obj instanceof TimedRecord)) {
            return 0;
        }
        item = (TimedRecord)obj;
        if(this.timestamp > item.timestamp) {
            return 1;
        } else {
            if(this.timestamp < item.timestamp) {
                return -1;
            } else {
                return 0;
            }
        }
    }

}
