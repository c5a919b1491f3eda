/*
 * Opens or creates an SQLite database through a wrapped context and builds its schema from a list
 * of descriptors on first creation. onCreate runs each descriptor's location string as SQL,
 * followed by each string in its files list. Version changes, whether up or down, leave the schema
 * untouched.
 */
package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.database.DatabaseContextWrapper;
import app.database.DbDescriptor;
import image.header.StringUtils2;

import java.util.Iterator;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    public final String tag;
    public final List<DbDescriptor> dbInstructions;

    public DatabaseHelper(final Context context,
                          final String path, final String dbName, final List<DbDescriptor> dbInst,
                          final int dbVersion) {
        // The database name handed to SQLiteOpenHelper is path and dbName joined by
        // StringUtils2.concat; the null argument selects the default cursor factory.
        super(new DatabaseContextWrapper(context), StringUtils2.concat(path, dbName), null, dbVersion);
        this.tag = DatabaseHelper.class.getSimpleName();
        this.dbInstructions = dbInst;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements run in list order, and within a descriptor its main statement runs before its
        // files entries, so a table exists before its follow-up statements run against it. A null
        // files list is skipped.
        for (DbDescriptor descriptor : this.dbInstructions) {
            final String tableName = descriptor.name;
            db.execSQL(descriptor.location);
            List<String> indexDefinitions = descriptor.files;
            if (indexDefinitions != null) {
                final Iterator<String> iterator = indexDefinitions.iterator();
                while (iterator.hasNext()) {
                    String indexDefinition = iterator.next();
                    db.execSQL(indexDefinition);
                }
            }
        }
    }

    /**
     * Both version hooks are empty, so a version change keeps the existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase value0, int value1, int value2) {
    }

    /**
     * Overriding this hook replaces SQLiteOpenHelper's default downgrade handling, which throws,
     * so opening with a lower version succeeds.
     */
    @Override
    public void onDowngrade(SQLiteDatabase value0, int value1, int value2) {
    }

}
