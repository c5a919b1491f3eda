/*
 * Opens a SQLite database through a DatabaseContextWrapper under the name dbRootName plus
 * applicationIdSuffix. When the database is first created, it runs each descriptor's SQL: the
 * location statement first, then each statement in its files list.
 */
package app.storage.document;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.database.DatabaseContextWrapper;
import app.database.DbDescriptor;

import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    public final String tag = DatabaseHelper.class.getSimpleName();
    public final List<DbDescriptor> tables;

    public DatabaseHelper(Context context, String dbRootName, String applicationIdSuffix, List<DbDescriptor> tables,
                          int version) {
        super(new DatabaseContextWrapper(context), dbRootName + applicationIdSuffix,
                null, version);

        this.tables = tables;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;
        // Descriptors run in list order.
        for (DbDescriptor table : tables) {
            String name = table.name;

            sql = table.location;

            // creating required table
            db.execSQL(sql);

            List<String> files = table.files;
            // A null files list skips the extra statements.
            if (files != null) {
                for (String file : files) {
                    db.execSQL(file);
                }
            }
        }

    }

    /**
     * Version changes run no SQL, and overriding onDowngrade also stops SQLiteOpenHelper's default
     * downgrade exception.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


}
