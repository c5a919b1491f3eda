/*
 * Keeps one icon blob per short id in the CustomIcons table. setIcon looks the id up first, then
 * updates, deletes or inserts, so a null buffer removes an icon and a null for an absent id does
 * nothing.
 */
package app.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CustomIconStore {
    public final SQLiteDatabase database;

    public CustomIconStore(SQLiteDatabase database) {
        this.database = database;
    }

    public void setIcon(byte[] buffer, short id) throws Exception {
        Cursor c = database.rawQuery("SELECT value FROM CustomIcons WHERE customIconID = ?", new String[]{String.valueOf(id)});
        boolean update;
        try {
            // moveToFirst is true only when a row for the id exists; the cursor is closed before
            // any write.
            update = c.moveToFirst();
        } finally {
            c.close();
        }

        // either write a new record or update an existing one. or delete
        if (update) {
            if (buffer == null) {
                database.delete("CustomIcons", "customIconID = ?", new String[]{String.valueOf(id)});
            } else {
                ContentValues cv = new ContentValues();
                try {
                    cv.put("value", buffer);
                    database.update("CustomIcons", cv, "customIconID = ?", new String[]{String.valueOf(id)});
                } finally {
                    cv.clear();
                }
            }
        } else {
            if (buffer != null) {
                ContentValues cv = new ContentValues();
                try {
                    cv.put("customIconID", Integer.valueOf(id));
                    cv.put("value", buffer);
                    // insertOrThrow throws instead of returning -1, so a failed insert reaches the
                    // caller.
                    database.insertOrThrow("CustomIcons", null, cv);
                } finally {
                    cv.clear();
                }

            }
        }
    }
}
