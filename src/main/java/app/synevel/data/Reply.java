/*
 * Holds the progress of a reply: question, page and node numbers, totals, an optional invalidation
 * time and a 64-slot page-id table. parsePageIds builds such a table from text, and toString
 * prints every filled slot by its index.
 */
package app.synevel.data;

import image.header.StringUtils2;

public class Reply {

    public short questionNumber;
    public short questionTotal;
    public short questionAnswered;
    public short pageNumber;
    public short nodeNumber;
    /**
     * The slot index is the table index, and parsePageIds returns its own table rather than
     * filling this one.
     */
    public final byte[][] pageIds = new byte[64][];
    public int pageCount = 0;

    public byte[] payload;
    public Long invalidTime = null;

    public ReplyItem[] replyItems = null;

    public byte[][] entries;

    // parses "<hex index>K<hex bytes>V" entries into a table of page ids
    public static byte[][] parsePageIds(String entry) {
        byte[][] pageIds = new byte[64][];
        String t = entry.trim();
        // For input "3K0a0bV", k is "3" and v is "0a0b", which are stored at slot 3; the loop then
        // continues after the V. Blank input returns a table with every slot null. A missing K or
        // V makes substring throw, and an index of 64 or more throws
        // ArrayIndexOutOfBoundsException.
        while (t.length() > 0) {
            int i = t.indexOf('K');
            int j = t.indexOf('V');
            String k = t.substring(0, i);
            String v = t.substring(i + 1, j);
            pageIds[(int) StringUtils2.parseHexLong(k)] = StringUtils2.fromHex(v);
            t = t.substring(j + 1);
        }
        return pageIds;
    }

    public String toString() {
        StringBuffer sb = StringUtils2.startBuffer("reply=[QNUM=");
        sb.append(questionNumber);
	sb.append("; ");
        sb.append("PNUM=").append(pageNumber);
        sb.append("; ");
        sb.append("NNUM=").append(nodeNumber);
	sb.append("; ");
        sb.append("QCTN=").append(questionTotal);
	sb.append("; ");
        sb.append("QCTA=").append(questionAnswered);
	sb.append("; ");
        sb.append("INVAL=").append(invalidTime);
        if (pageIds != null) {
            // Empty slots are skipped, so a table with only slot 5 filled prints a single PID5
            // entry.
            for (int i = 0; i < pageIds.length; i++) {
                byte[] pageId = pageIds[i];
                if (pageId != null) {
                   sb.append("; ");
                   sb.append("PID" + i + "=").append(StringUtils2.toHex(pageId));
                }
            }
        }

        sb.append(']');
        return sb.toString();
    }

    public Reply() {
    }
}
