/*
 * Wraps an open SQLiteDatabase handle as a Record through one public final field.
 */
package app.storage.document;

import android.database.sqlite.SQLiteDatabase;

import survey.model.Record;

public class DatabaseAccess implements Record {
    public final SQLiteDatabase database;

    public DatabaseAccess(SQLiteDatabase database) {
        this.database = database;
    }
}
