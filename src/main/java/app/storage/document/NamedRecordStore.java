/*
 * Pairs a database handle with a name; only the name field can be reassigned.
 */
package app.storage.document;

import android.database.sqlite.SQLiteDatabase;

public class NamedRecordStore {
    public final SQLiteDatabase database;
    public String movieName;

    public NamedRecordStore(SQLiteDatabase db, String name) {
        movieName = name;
        database = db;
    }
}
