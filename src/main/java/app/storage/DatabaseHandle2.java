/*
 * Holds one SQLiteDatabase reference, fixed at construction, with no behavior.
 */
package app.storage;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseHandle2 {
    public DatabaseHandle2(SQLiteDatabase database) {
        this.database = database;
    }

    public final SQLiteDatabase database;
}
