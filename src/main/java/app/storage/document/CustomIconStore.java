/*
 * Wraps a database handle and turns the customIconID column of CustomIcons into a primitive short
 * array. The query cursor is closed whether or not reading succeeds.
 */
package app.storage.document;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;

// Reads the ids stored in the CustomIcons table.

public class CustomIconStore {
    public final SQLiteDatabase database;

    public CustomIconStore(SQLiteDatabase db) {
        database = db;
    }

    public short[] getIconIds() {
        SQLiteDatabase db = database;
        Cursor cursor = db.rawQuery("SELECT customIconID FROM CustomIcons", new String[]{});
        ArrayList<Short> documents = new ArrayList<Short>();

        try{
            while(cursor.moveToNext()) {
                // Each id is read through getShort, so the stored integer comes back as a short.
                short snum = cursor.getShort(0);

                documents.add(new Short(snum));
            }
                // The values are copied into a primitive array only after the loop, because the
                // row count is known once the cursor is exhausted. An empty table yields an empty
                // array.
                short[] numbers = new short[documents.size()];
            int index = 0;
            Iterator<Short> iterator = documents.iterator();
            while(iterator.hasNext()) {
                numbers[index++] = iterator.next();
            }

            return numbers;
        }finally {
            cursor.close();
        }
    }

}
