/*
 * Stores Variable values as named containers in the DataContainer table, scoped by the namespace
 * given at construction, and every query filters on it. writeContainer replaces a container by
 * deleting its rows and inserting one row per chunk. readContainer concatenates those chunks in
 * chunk order and returns them as a RecordHeader.
 */
package app.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dns.reply.Variable;
import app.dns.reply.records.RecordHeader;
import app.util.ByteUtils;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DataContainerStore {

    public final SQLiteDatabase database;
    public String namespace;

    public DataContainerStore(SQLiteDatabase database, String namespace) {
        this.namespace = namespace;
        this.database = database;
    }

    public void deleteContainer(String name) throws Exception {
        database.delete("DataContainer", "containerName = ? AND namespace = ?", new String[]{name, namespace});
    }

    public Variable readContainer(String name) throws Exception {
        Cursor c = database.rawQuery("SELECT * FROM DataContainer WHERE containerName = ? AND namespace = ? " +
                "ORDER BY compressedDataChunkNum", new String[]{name, namespace});
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // Columns are read by position (2, 3, 4), so this depends on the table's column order;
            // channel id and start time come from the first row, and writeContainer stores the
            // same values in every chunk row.
            short channelId = c.getShort(2);
            long startTimeMillis = c.getLong(3);
            while (!c.isAfterLast()) {
                baos.write(c.getBlob(4));
                c.moveToNext();
            }
            RecordHeader rh = new RecordHeader(name, channelId, startTimeMillis, baos.toByteArray());
            return rh;
        } finally {
            c.close();
            baos.close();
        }
    }

    public void writeContainer(Variable variable) throws Exception {
        // Deleting first keeps the chunks of an older, longer value out of the next read, which
        // concatenates every row with this name.
        deleteContainer(variable.name);
        ContentValues cv = new ContentValues();
        try {
            cv.put("containerName", variable.name);
            cv.put("namespace", namespace);
            cv.put("uploadPrio", variable.channelId);
            cv.put("creationTimestamp", variable.timeMillis);
            // An empty value still gets one row, chunk 0, so the container exists and is listed by
            // name.
            if (ByteUtils.isEmpty(variable.value)) {
                cv.put("compressedData", variable.value);
                cv.put("compressedDataChunkNum", Short.valueOf((short) 0));
                database.insertOrThrow("DataContainer", null, cv);
            } else {
                byte[][] array = ViewFactory.splitIntoChunks(variable.value);
                for (int i = 0; i < array.length; i++) {
                    // The same ContentValues is reused, so only the data and the chunk number
                    // change between rows.
                    cv.put("compressedData", array[i]);
                    cv.put("compressedDataChunkNum", Short.valueOf((short) i));
                    database.insertOrThrow("DataContainer", null, cv);
                }
            }
        } finally {
            cv.clear();
        }
    }

    public String[] listContainerNames(String namex) throws Exception {
        Cursor c;
        // A blank prefix lists every name in the namespace; otherwise names starting with namex
        // match, e.g. "cfg" finds "cfg" and "cfg.a". DISTINCT collapses the per-chunk rows to one
        // name each.
        if (StringUtils2.isBlank(namex)) {
            c = database.rawQuery("SELECT DISTINCT(containerName) FROM DataContainer WHERE namespace = ?", new String[]{this.namespace});
        } else {
            String what = namex + "%";
            c = database.rawQuery("SELECT DISTINCT(containerName) FROM DataContainer WHERE containerName LIKE ? AND namespace= ?", new String[]{what, this.namespace});
        }

        List<String> result = new ArrayList<String>();
        try {
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
            return result.toArray(new String[0]);
        } finally {
            c.close();
        }
    }
}
