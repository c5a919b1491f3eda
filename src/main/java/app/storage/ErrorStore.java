/*
 * Writes an ErrorRecord as one row of the Error table. The record's fields are serialized into a
 * blob in a fixed order for the errData column, and code, severity, module id, time, message and a
 * message hash are also stored as separate columns.
 */
package app.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.io.BlobUtils;
import app.synevel.data.ErrorRecord;
import app.store.KeyedRecord;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class ErrorStore
        implements KeyedRecord {
    public ErrorStore(final SQLiteDatabase database) {
        this.database = database;
    }

    public void insertError(ErrorRecord record) throws Exception {
        // Exactly 16 entries are copied from each trace; a source shorter than 16 makes arraycopy
        // throw before anything is written.
        final String[] innerTrace = new String[16];
        final String[] errorTrace = new String[16];

        final long timestamp = record.time;
        final short code = record.code;
        final String message = record.message;
        final String className = record.className;
        final byte severity = record.severity;
        final int synevelID = record.moduleId;

        System.arraycopy(record.innerTrace, 0, innerTrace, 0, 16);
        System.arraycopy(record.errorTrace, 0, errorTrace, 0, 16);
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        DataOutputStream dos = new DataOutputStream(bos);
        // This write order is the blob layout: time as long, module id and code as ints, message,
        // class name, the severity byte, then 16 inner and 16 error trace strings. Any reader must
        // follow the same order.
        BlobUtils.writeLong(timestamp, dos);
        BlobUtils.writeInt(synevelID, dos);
        BlobUtils.writeInt(code, dos);
        BlobUtils.writeString(message, dos);
        BlobUtils.writeString(className, dos);
        dos.writeByte(severity);
        for (int index = 0; index < 16; ++index) {
            BlobUtils.writeString(innerTrace[index], dos);
        }

        for (int index = 0; index < 16; ++index) {
            BlobUtils.writeString(errorTrace[index], dos);
        }

        final byte[] data = bos.toByteArray();
        final ContentValues values = new ContentValues();

        try {
            final String currentMessage = record.message;
            // A null message is stored with hash 0.
            int messageHash = 0;
            if (currentMessage != null) {
                messageHash = currentMessage.hashCode();
            }
            values.put("errCode", code);
            values.put("errSeverity", severity);
            values.put("errSynevelID", synevelID);
            values.put("errTime", timestamp);
            values.put("errMsg", currentMessage);
            values.put("errMsgHash", messageHash);
            values.put("errData", data);
            // insertOrThrow raises an exception on failure instead of returning -1; the finally
            // block still clears the values and closes both streams.
            database.insertOrThrow("Error", null, values);
        } finally {
            values.clear();
            bos.close();
            dos.close();
        }
    }

    public final SQLiteDatabase database;
}
