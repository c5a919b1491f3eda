/*
 * Stores error records in the Error table of an SQLite database and reads them back. insertError
 * writes a few lookup columns plus one errData blob that holds the whole record. queryErrors and
 * loadRecentErrors decode that blob with RecordReader.readFrom, so the writer and the reader share
 * the blob's field order. deleteError finds rows by code, module uid, time and a hash of the
 * message, the same hash that insertError stores.
 */
package app.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.io.BlobUtils;
import app.dns.reply.ErrorRecord;
import app.dns.reply.records.RecordReader;
import image.header.StringUtils2;
import app.engine.data.access.storage.records.Session;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public class ErrorDao implements Session {

	public final SQLiteDatabase database;

	public ErrorDao(SQLiteDatabase database) {
		this.database = database;
	}

	public void insertError(ErrorRecord errorRecord) throws Exception {

		// Both trace arrays of the record must hold at least 16 entries, or System.arraycopy
		// throws an IndexOutOfBoundsException; only the first 16 entries are kept.
		String[] innerTrace = new String[16];
		String[] errorTrace = new String[16];
		int moduleUid = errorRecord.moduleUid;
		long time = errorRecord.time;
		short code = errorRecord.code;
		String errorMessage = errorRecord.errorMessage;
		String errorClass = errorRecord.errorClass;
		byte severity = errorRecord.severity;
		System.arraycopy(errorRecord.innerTrace, 0, innerTrace, 0, 16);
		System.arraycopy(errorRecord.errorTrace, 0, errorTrace, 0, 16);

		// Serialize error record
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		// Blob layout: time, module uid, code widened to int, message, class, severity byte, 16
		// inner trace strings, 16 error trace strings, module id, doc id. RecordReader.readFrom
		// must read exactly this order.
		BlobUtils.writeLong(time, dos);
		BlobUtils.writeInt(moduleUid, dos);
		BlobUtils.writeInt(code, dos);
		BlobUtils.writeString(errorMessage, dos);
		BlobUtils.writeString(errorClass, dos);

		dos.writeByte(severity);
		for (int i = 0; i < 16; i++)
			BlobUtils.writeString(innerTrace[i], dos);
		for (int i = 0; i < 16; i++)
			BlobUtils.writeString(errorTrace[i], dos);
		BlobUtils.writeLong(errorRecord.moduleId, dos);
		BlobUtils.writeLong(errorRecord.docId, dos);
		byte[] errData = bos.toByteArray();

		// Insert new record
		ContentValues v = new ContentValues();
		try {
			String parsedErrorMessage = errorRecord.errorMessage;
			// The hash is String.hashCode of the message, or 0 for a null message; deleteError
			// recomputes it the same way to find the row.
			int errorMessageHash = parsedErrorMessage != null ? parsedErrorMessage.hashCode() : 0;
			v.put("errCode", Short.valueOf(code));
			v.put("errSeverity", Byte.valueOf(severity));
			v.put("errSynevelID", Integer.valueOf(moduleUid));
			v.put("errTime", Long.valueOf(time));
			v.put("errMsg", parsedErrorMessage);
			v.put("errMsgHash", Integer.valueOf(errorMessageHash));
			v.put("errData", errData);

			// insertOrThrow raises an exception on a failed insert instead of returning -1, so the
			// caller sees the failure.
			database.insertOrThrow("Error", null, v);
		} finally {
			v.clear();
			bos.close();
			dos.close();
		}
	}

	public void deleteError(ErrorRecord errorRecord) throws Exception {
		String parsedErrorMessage = errorRecord.errorMessage;
		// Severity is not part of the match, so every row with the same code, module uid, time and
		// message hash is removed.
		int errorMessageHash = parsedErrorMessage != null ? parsedErrorMessage
				.hashCode() : 0;
		String[] where = {
				String.valueOf(errorRecord.code),
				String.valueOf(errorRecord.moduleUid),
				String.valueOf(errorRecord.time),
				String.valueOf(errorMessageHash) };
		this.database.delete("Error",
				"errCode = ? AND errSynevelID = ? AND errTime = ? AND errMsgHash = ?",
				where);
	}

	public ErrorRecord[] queryErrors(ErrorRecord compareError) throws Exception {

		// a null message is looked up as "", matching the IFNULL in the query
		String queryMessage = compareError.errorMessage == null ? ""
				: compareError.errorMessage;
		String[] queryArgs = { String.valueOf(compareError.code),
				String.valueOf(compareError.severity),
				String.valueOf(compareError.moduleUid),
				queryMessage };

		boolean same = false;
		RecordReader e = null;
		ArrayList<RecordReader> list = new ArrayList<RecordReader>();
		// The SQL narrows rows by code, severity, module uid and message. Module id and doc id
		// exist only inside the blob, so they are compared after decoding.
		Cursor c = this.database
				.rawQuery(
						"SELECT errData FROM Error WHERE errCode = ? AND errSeverity = ? AND errSynevelID = ? AND IFNULL(errMsg, '') = ?",
						queryArgs);
		try {
			while (c.moveToNext()) {
				byte[] data = c.getBlob(0);
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);
				e = new RecordReader();
				e.readFrom(dis);
				// A row is kept only if all these fields equal those of the query record; the
				// message is compared a second time through StringUtils2.equalsSafe.
				same = e.code == compareError.code
						&& StringUtils2.equalsSafe(e.errorMessage,
								compareError.errorMessage)
						&& e.severity == compareError.severity
						&& e.moduleUid == compareError.moduleUid
						&& e.moduleId == compareError.moduleId
						&& e.docId == compareError.docId;
				if (same) {
					list.add(e);
				}
			}
		} finally {
			c.close();
		}
		// When no row matches, this returns an empty array rather than null.
		return list.toArray(new ErrorRecord[0]);
	}

	public ErrorRecord[] loadRecentErrors(int numErrors) throws Exception {

		// Rows come in ascending errTime order, so this returns the numErrors errors with the
		// earliest times; the limit is bound as a string parameter.
		Cursor c = this.database
				.rawQuery(
						"SELECT * FROM Error ORDER BY errTime LIMIT ?",
						new String[] { String.valueOf(numErrors) });
		try {
			RecordReader e = null;
			// The array is sized from the cursor's row count, so each row fills exactly one slot.
			ErrorRecord[] erecs = new ErrorRecord[c.getCount()];

			int i = 0;
			while (c.moveToNext()) {
				// Reads the blob at column index 6 of the SELECT * row and decodes it the same way
				// as queryErrors.
				byte[] data = c.getBlob(6);
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);
				e = new RecordReader();
				e.readFrom(dis);
				erecs[i++] = e;
			}
			return erecs;
		} finally {
			c.close();
		}
	}
}
