/*
 * Reads variables stored as numbered binary chunks in SQLite. An Integer namespace selects the
 * LocalVariable table, and any other namespace selects GlobalVariable. getVariable queries one
 * variable's rows in dataChunkNum order, and readVariable joins their chunks into one Variable;
 * listVariableNames returns the distinct names in the namespace.
 */
package app.storage.document;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.protocol.message.Variable;

import java.io.ByteArrayOutputStream;

public class VariableQuery {
    public final SQLiteDatabase database;
    public Object namespace;

    public VariableQuery(SQLiteDatabase database, Object namespace) {
        this.database = database;
        this.namespace = namespace;
    }

    public final Variable readVariable(Cursor cursor) throws Exception {

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // Returns null for a variable with no rows; the cursor is closed in every case.
            if (!cursor.moveToFirst()) {
                return null;
            }

            // The name comes from the first row, and each row's column 2 is appended, so chunks
            // 'ab' then 'cd' give 'abcd'.
            String varName = cursor.getString(0);
            for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                out.write(cursor.getBlob(2));
            }
            byte[] varVal = out.toByteArray();

            Variable var = new Variable(varName, varVal);
            return var;

        } finally {
            cursor.close();
            out.close();
        }
    }

    public String[] listVariableNames() {

        String query;
        // The namespace is bound as its string form for both tables.
        if (namespace instanceof Integer) {
            query = "SELECT DISTINCT(variableName) FROM LocalVariable WHERE namespace=?";
        } else {
            query = "SELECT DISTINCT(variableName) FROM GlobalVariable WHERE namespace=?";
        }

        Cursor cursor = database.rawQuery(query, new String[]{
                String.valueOf(namespace)
        });

        String[] varNames;
        try {
            // Sized from getCount, then filled by moveToNext, which starts before the first row.
            varNames = new String[cursor.getCount()];

            int i = 0;
            while (cursor.moveToNext()) {
                String varName = cursor.getString(0);
                varNames[i++] = varName;
            }

        } finally {
            cursor.close();
        }

        return varNames;
    }

    public Variable getVariable(String variableName) throws Exception {

        Cursor cursor;
        if (namespace instanceof Integer) {
            Integer ns = (Integer) namespace;
            String query = "SELECT * FROM LocalVariable WHERE variableName=? AND namespace=? "
                    + "ORDER BY dataChunkNum";

            cursor = database.rawQuery(query, new String[]{
                    variableName,
                    String.valueOf(ns)
            });
        } else {
            // Any non-Integer namespace is cast to String here, so other types throw
            // ClassCastException.
            String ns = (String) namespace;
            String query = "SELECT * FROM GlobalVariable WHERE variableName = ? AND namespace = ? "
                    + "ORDER BY dataChunkNum";

            cursor = database.rawQuery(query, new String[]{
                    variableName,
                    ns
            });
        }

        return readVariable(cursor);
    }
}
