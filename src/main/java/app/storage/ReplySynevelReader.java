/*
 * Reads reply data for one synevel UID and count number. The constructor loads the single header
 * row into reply. readReplyItems turns a cursor of item rows into ChunkedRecords, joining
 * consecutive rows that share their first four columns into one record whose column-6 blobs are
 * concatenated. Row order therefore decides grouping: rows of one item must be adjacent in the
 * cursor.
 */
package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.io.BlobUtils;
import app.synevel.data.Reply;
import app.core.client.engine.service.store.synevel.data.records.ChunkedRecord;
import app.core.client.engine.service.store.synevel.data.records.HeaderRecord;

import image.header.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ReplySynevelReader  {
    /**
     * Loads the header row for (synevelID, countNo). reply stays null when there is no such row.
     * Columns 2 to 8 are read by fixed position.
     */
    public ReplySynevelReader(final SQLiteDatabase database, final int synevelID, int countNo) throws Exception {
        this.database = database;
        // Both keys are bound as strings through String.valueOf.
        final Cursor cursor = database.rawQuery("SELECT * FROM ReplySynevel WHERE synevelUID = ? AND countNo = ?",
                new String[]{String.valueOf(synevelID), String.valueOf(countNo)});

        HeaderRecord reply;
        try {
            if (cursor.moveToFirst()) {
                final short messageNo = cursor.getShort(2);
                final short dispatchId = cursor.getShort(3);
                final short dispatchTypeID = cursor.getShort(4);
                final short unitID = cursor.getShort(5);
                // The cast keeps the low 8 bits, so a stored 300 becomes 44.
                final byte resolutionNo = (byte)cursor.getInt(6);
                final short pageCount = cursor.getShort(7);
                byte[] blob = cursor.getBlob(8);
                reply = new HeaderRecord(synevelID, countNo, messageNo, dispatchId, dispatchTypeID, unitID, pageCount, resolutionNo, blob);
            } else {
                reply = null;
            }
        } finally {
            cursor.close();
        }
        this.reply = reply;
    }

    /**
     * The cursor is not closed here, so closing it is up to the caller. An empty cursor gives an
     * empty array.
     */
    public final ChunkedRecord[] readReplyItems(Cursor cursor) throws Exception {
        final ArrayList<ChunkedRecord> list = new ArrayList<>();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            if (cursor.moveToFirst()) {
                String resroutePage = null;
                Long decodedLong = null;
                byte[] extraBlob = null;
                // synevelUID 0 together with countNO -1 means no group has started yet, so the
                // first row flushes nothing.
                int synevelUID = 0;
                short router = -1;
                short resolutionNo = -1;
                int resolutionID = -1;
                int countNO = -1;

                while (!cursor.isAfterLast()) {
                    // rows with the same key continue the data of the current item
                    if (synevelUID == cursor.getInt(0) && countNO == cursor.getInt(1) && router == cursor.getShort(2)
                            && StringUtils2.equalsSafe(resroutePage, cursor.getString(3))) {
                        bos.write(cursor.getBlob(6));
                    } else {
                        // A key change ends the current group: its collected bytes become a
                        // record, and a new buffer starts for the next group.
                        if (synevelUID != 0 && countNO != -1) {
                            list.add(new ChunkedRecord(router, resolutionNo, resolutionID, Reply.parsePageIds(resroutePage), bos.toByteArray(), decodedLong, extraBlob));
                            bos.close();
                            bos = new ByteArrayOutputStream();
                        }

                        synevelUID = cursor.getInt(0);
                        countNO = cursor.getInt(1);
                        router = cursor.getShort(2);
                        resroutePage = cursor.getString(3);
                        resolutionNo = cursor.getShort(4);
                        resolutionID = cursor.getInt(5);
                        bos.write(cursor.getBlob(6));
                        // Columns 4, 5, 8 and 9 are taken only from the first row of each group;
                        // later rows of the group add only their column-6 blob.
                        decodedLong = BlobUtils.readLong(cursor.getBlob(8));
                        extraBlob = cursor.getBlob(9);
                    }
                    cursor.moveToNext();
                }
                // The final group is never flushed inside the loop, so it is added here. For
                // example, keys (5,1,2,a), (5,1,2,a), (5,1,3,a) give two records, the first
                // holding both of the first two blobs.
                list.add(new ChunkedRecord(router, resolutionNo, resolutionID, Reply.parsePageIds(resroutePage), bos.toByteArray(), decodedLong, extraBlob));
            }
            return list.toArray(new ChunkedRecord[0]);
        } finally {
            bos.close();
        }
    }

    public final SQLiteDatabase database;
    public HeaderRecord reply;
}
