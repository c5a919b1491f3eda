/*
 * Stores named variables as chunked blobs and picks the table from the namespace given at
 * construction. An Integer namespace uses LocalVariable; any other value is cast to String and
 * uses GlobalVariable. putVariable writes one row per chunk of the value. getVariable selects the
 * rows in chunk order and hands the cursor to readVariable, which joins the chunks.
 */
package app.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dns.reply.VariableRecord;
import app.dns.reply.records.BlobRecord;
import image.header.view.ViewFactory;
import app.util.ByteUtils;

import java.io.ByteArrayOutputStream;

public class VariableDao {

	public final SQLiteDatabase database;
	/**
	 * An Integer selects the local table; any other value must be a String, or the casts throw
	 * ClassCastException.
	 */
	public Object namespace;

	public VariableDao(SQLiteDatabase database, Object namespace) {
		this.database = database;
		this.namespace = namespace;
	}

	/**
	 * Removes every variable of the namespace.
	 */
	public void clearNamespace() throws Exception {
		if (this.namespace instanceof Integer)
			this.database.delete("LocalVariable", "namespace=?",
					new String[] { String
							.valueOf(((Integer) this.namespace).intValue()) });
		else
			this.database.delete("GlobalVariable", "namespace = ?",
					new String[] { (String) this.namespace });
	}

	public void deleteVariable(VariableRecord rec) throws Exception {
		if (this.namespace instanceof Integer) {
			int synevelId = ((Integer) this.namespace).intValue();
			this.database
					.delete("LocalVariable",
							"variableName=? AND namespace=?",
							new String[] { rec.name,
									String.valueOf(synevelId) });
		} else {
			String namespaceString = (String) this.namespace;
			this.database.delete("GlobalVariable",
					"variableName=? AND namespace=?", new String[] { rec.name,
							namespaceString });
		}
	}

	public VariableRecord getVariable(String name) throws Exception {
		if (this.namespace instanceof Integer) {
			int synevelId = ((Integer) this.namespace).intValue();
			Cursor c = this.database
					.rawQuery(
							"SELECT * FROM LocalVariable WHERE variableName=? AND namespace=? ORDER BY dataChunkNum",
							new String[] { name, String.valueOf(synevelId) });
			return readVariable(c);
		}
		String namespaceString = (String) this.namespace;

		Cursor c = this.database
				.rawQuery(
						"SELECT * FROM GlobalVariable WHERE variableName = ? AND namespace = ? ORDER BY dataChunkNum",
						new String[] { name, namespaceString });
		return readVariable(c);
	}

	public VariableRecord putVariable(VariableRecord variable)
			throws Exception {
		// Variable Record abspeichern
		ContentValues v = new ContentValues();
		try {
			v.put("variableName", variable.name);
			String table;
			if (this.namespace instanceof Integer) {
				table = "LocalVariable";
				v.put("namespace", (Integer) this.namespace);
			} else {
				table = "GlobalVariable";
				v.put("namespace", (String) this.namespace);
			}
			byte[][] data;
			// Rows are inserted without deleting earlier rows of the same name. A non-empty value
			// gets one row per chunk, numbered from 0; an empty value gets a single row numbered
			// 0.
			if (!ByteUtils.isEmpty(variable.value)) {
				data = ViewFactory.splitIntoChunks(variable.value);
				int i = 0;
				for (int n = data.length; i < n; i++) {
					v.put("data", data[i]);
					// Chunk numbers are stored as short values.
					v.put("dataChunkNum", Short.valueOf((short) i));
					this.database.insertOrThrow(table, null, v);
				}
			} else {
				v.put("data", variable.value);
				v.put("dataChunkNum", Short.valueOf((short) 0));
				this.database.insertOrThrow(table, null, v);
			}
		} finally {
			v.clear();
		}
		// The returned record carries the same name and value that were passed in.
		return new BlobRecord(variable.name, variable.value);
	}

	/**
	 * Takes ownership of the cursor and closes it in every case; returns null when there are no
	 * rows.
	 */
	public final BlobRecord readVariable(Cursor c) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// The name comes from column 0 and chunk data from column 2 of SELECT *, so the
			// table's column order matters; chunks are appended in the order the query returns
			// them.
			String name = c.getString(0);
			while (!c.isAfterLast()) {
				byte[] chunk = c.getBlob(2);
				bos.write(chunk);
				c.moveToNext();
			}
			byte[] var = bos.toByteArray();
			return new BlobRecord(name, var);
		} finally {
			c.close();
			bos.close();
		}
	}
}
