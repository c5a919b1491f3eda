/*
 * Reads reply data from SQLite. The constructor loads one header row from ReplySynevel into
 * replyHeader, and readChunks rebuilds Reply objects from a caller-supplied cursor whose rows each
 * hold one data chunk. Consecutive rows sharing synevel id, count, reply number and screen hash
 * are concatenated into one Reply, so each reply's chunks must be adjacent in the cursor.
 */
package app.storage.document;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.protocol.message.Reply;
import app.protocol.message.ReplySet;
import app.io.BlobUtils;
import image.header.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ReplyStore {

    public final SQLiteDatabase database;

    public ReplySet replyHeader;

    /**
     * Loads the header row for (synevelUid, countNo), using only the first row. replyHeader stays
     * null if there is no row.
     */
    public ReplyStore(SQLiteDatabase database, int synevelUid, int countNo)
            throws Exception {

        this.database = database;

        ReplySet header = null;

        String query = "SELECT * FROM ReplySynevel WHERE synevelUID = ? AND countNo = ?";

        Cursor cursor = database.rawQuery(query, new String[]{
                String.valueOf(synevelUid),
                String.valueOf(countNo)
        });
        try {
            if (cursor.moveToFirst()) { // synevel record exists in cursor

                // Columns are read by position 2 to 8, so the table's column order must match.
                short replyNo = cursor.getShort(2);
                short bisNo = cursor.getShort(3);
                short countAll = cursor.getShort(4);
                short type = cursor.getShort(5);
                byte confirm = (byte) cursor.getInt(6);
                short sequence = cursor.getShort(7);
                byte[] izvoId = cursor.getBlob(8);

                header = new ReplySet(synevelUid, countNo, replyNo,
                        bisNo, countAll, type, sequence, confirm, izvoId);
            }

        } finally {
            // The cursor is closed even when a column read or the ReplySet constructor throws.
            cursor.close();
        }
        this.replyHeader = header;
    }

    /**
     * The caller keeps ownership of the cursor; only the buffer is closed here.
     */
    public final Reply[] readChunks(Cursor cursor) throws Exception {

        ArrayList<Reply> reps = new ArrayList<Reply>();

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            if (cursor.moveToFirst()) {

                // uid 0 and count -1 mark that no group is collected yet, and the flush check uses
                // them so nothing is emitted before the first group.
                int synevelUID = 0; // id of last processed synevel in cursor
                int countNo = -1; // count of last processed synevel in cursor
                short replyNo = -1;
                String screenHashcode = null;
                short bisNo = -1;
                short countAll = -1;
                Long timestamp = null;
                byte[] signKey = null;

                while (cursor.isAfterLast() == false) {

                    // A row continues the current reply only when columns 0 to 3 all equal the
                    // group's values; the screen hash is compared through StringUtils2.safeEquals.
                    boolean synevelMatches = synevelUID == cursor.getInt(0)
                            && countNo == cursor.getInt(1)
                            && replyNo == cursor.getShort(2)
                            && StringUtils2.safeEquals(screenHashcode,
                            cursor.getString(3));
                    if (synevelMatches) {
                        // continues old synevel in cursor
                        byte[] data = cursor.getBlob(6);
                        // Continuation rows add only their column 6 chunk to the buffer.
                        out.write(data);

                    } else {

                        // create new instance of already processed synevel from
                        // cursor
                        if (synevelUID != 0 && countNo != -1) {
                            // Example: rows A and B for reply 2, then row C for reply 3, emit a
                            // Reply with data A+B here when C arrives, and C starts the next
                            // group.
                            Reply w = new Reply(replyNo, bisNo,
                                    countAll, Reply.parseBlocks(screenHashcode),
                                    out.toByteArray(), timestamp, signKey);
                            reps.add(w);
                            out.close(); // reset
                            out = new ByteArrayOutputStream();
                        }

                        // create "next" (or "first") synevel from cursor
                        synevelUID = cursor.getInt(0);
                        countNo = cursor.getInt(1);
                        replyNo = cursor.getShort(2);
                        screenHashcode = cursor.getString(3);
                        bisNo = cursor.getShort(4);
                        countAll = cursor.getShort(5);
                        byte[] data = cursor.getBlob(6);
                        out.write(data);

                        // time stamp
                        timestamp = BlobUtils.readLong(
                                cursor.getBlob(8));
                        // The time stamp (column 8, read by BlobUtils.readLong) and the key
                        // (column 9) come from the group's first row only.
                        signKey = cursor.getBlob(9);
                    }

                    cursor.moveToNext();
                }

                // create last synevel
                Reply w = new Reply(replyNo, bisNo,
                        countAll, Reply.parseBlocks(screenHashcode),
                        out.toByteArray(), timestamp, signKey);
                // The final group has no following row to trigger its flush, so it is added here;
                // an empty cursor skips this and yields an empty array.
                reps.add(w);

            }

            // close prerequisites
        } finally {
            out.close();
        }

        Reply[] res = new Reply[reps.size()];
        res = reps.toArray(res);

        return res;
    }

}
