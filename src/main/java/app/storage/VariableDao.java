/*
 * Reads variables whose values are stored as chunked blob rows, in LocalVariable when the
 * namespace is an Integer and in GlobalVariable otherwise. getVariable queries the rows in
 * dataChunkNum order, and readVariable concatenates their column-2 blobs into one BlobRecord.
 * listVariableNames returns the distinct names in the current namespace.
 */
package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.synevel.data.NamedValue;
import app.core.client.engine.service.store.synevel.data.records.BlobRecord;

import java.io.ByteArrayOutputStream;

public class VariableDao {
    /**
     * Closes the cursor in every case. It returns null when there are no rows; otherwise the name
     * comes from the first row and the value is the blobs of all rows joined in cursor order.
     */
    public final BlobRecord readVariable(Cursor cursor) throws Exception {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            if (!cursor.moveToFirst()) {
                return null;
            } else {
                final String varName = cursor.getString(0);

                while (!cursor.isAfterLast()) {
                    bos.write(cursor.getBlob(2));
                    cursor.moveToNext();
                }
                return new BlobRecord(varName, bos.toByteArray());
            }
        } finally {
            cursor.close();
            bos.close();
        }
    }

    public String[] listVariableNames() {
        final Object currentNamespace = this.namespace;

        // an Integer namespace selects local variables, anything else global ones
        Cursor cursor;
        if (currentNamespace instanceof Integer) {
            cursor = this.database.rawQuery("SELECT DISTINCT(variableName) FROM LocalVariable WHERE namespace=?", new String[]{String.valueOf(currentNamespace)});
        } else {
            cursor = this.database.rawQuery("SELECT DISTINCT(variableName) FROM GlobalVariable WHERE namespace=?", new String[]{String.valueOf(currentNamespace)});
        }

        final String[] names;
        try {
            // The array is sized from the row count up front, and moveToNext starting before the
            // first row fills it from index 0.
            names = new String[cursor.getCount()];

            for (int index = 0; cursor.moveToNext(); ++index) {
                names[index] = cursor.getString(0);
            }

        } finally {
            cursor.close();
        }

        return names;
    }

    public NamedValue getVariable(final String varName) throws Exception {
        final Object currentNamespace = this.namespace;
        // The chunk order from ORDER BY dataChunkNum is what makes readVariable's concatenation
        // rebuild the value in the right sequence.
        if (currentNamespace instanceof Integer) {
            final Integer localNamespace = (Integer) currentNamespace;
            return this.readVariable(this.database.rawQuery("SELECT * FROM LocalVariable WHERE variableName=? AND namespace=? ORDER BY dataChunkNum", new String[]{varName, String.valueOf(localNamespace)}));
        } else {
            // A namespace that is neither an Integer nor a String fails here with
            // ClassCastException.
            final String globalNamespace = (String) currentNamespace;
            return this.readVariable(this.database.rawQuery("SELECT * FROM GlobalVariable WHERE variableName = ? AND namespace = ? ORDER BY dataChunkNum", new String[]{varName, globalNamespace}));
        }
    }

    public final SQLiteDatabase database;
    public Object namespace;

    public VariableDao(SQLiteDatabase database, Object namespace) {
        this.database = database;
        this.namespace = namespace;
    }
}
