/*
 * Keeps client updates of masterdata in the MasterdataClientUpdate table, one row per payload
 * chunk, keyed by pool id, key and change time. saveUpdate replaces all chunk rows of that key
 * before writing, and getUpdate joins them back in chunk order. getRecentUpdates lists chunk 0
 * rows newest first and reassembles each one through getUpdate.
 */
package app.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dns.reply.MasterdataContainer;
import image.header.view.ViewFactory;
import app.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class MasterdataUpdateDao {

	public final SQLiteDatabase database;

	public MasterdataUpdateDao(SQLiteDatabase database) {
		this.database = database;
	}

	public void deleteUpdate(long poolId, String key, long changeTime)
			throws Exception {
		this.database
				.delete("MasterdataClientUpdate",
						"poolId = ? AND key = ? AND changeTime = ?",
						new String[] { String.valueOf(poolId), key,
								String.valueOf(changeTime) });
	}

	public MasterdataContainer getUpdate(long poolId, String key, long changeTime)
			throws Exception {
		Cursor c = this.database
				.rawQuery(
						"SELECT data FROM MasterdataClientUpdate WHERE poolId = ? AND key = ? AND changetime=? ORDER BY dataChunkNum",
						new String[] { String.valueOf(poolId), key,
								String.valueOf(changeTime) });

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			// When no row exists for the pool, key and change time, the result is null.
			if (!c.moveToFirst())
				return null;
			while (!c.isAfterLast()) {
				byte[] data = c.getBlob(0);
				bos.write(data);
				c.moveToNext();
			}
			byte[] serializedUpdate = bos.toByteArray();
			return new MasterdataContainer(poolId, key, changeTime,
					serializedUpdate);
		} finally {
			c.close();
			bos.close();
		}
	}

	public void saveUpdate(MasterdataContainer update) throws Exception {
		// The update's poolGroup is stored as the key column and its sequence as the change time.
		// The delete uses the same values, so saving again replaces the old chunks.
		deleteUpdate(update.poolId, update.poolGroup, update.sequence);
		ContentValues v = new ContentValues();
		try {
			v.put("poolId", Long.valueOf(update.poolId));
			v.put("key", update.poolGroup);
			v.put("changetime", Long.valueOf(update.sequence));
			byte[][] serializedUpdateChunks;
			// A non-empty payload gets one row per chunk, each carrying the total count; an empty
			// payload gets a single row numbered 0 with a count of 0.
			if (!ByteUtils.isEmpty(update.payload)) {
				serializedUpdateChunks = ViewFactory.splitIntoChunks(update.payload);
				int numChunks = serializedUpdateChunks.length;
				v.put("totalNumDataChunks", Integer.valueOf(numChunks));
				for (int i = 0; i < numChunks; i++) {
					v.put("data", serializedUpdateChunks[i]);
					v.put("dataChunkNum", Integer.valueOf(i));
					this.database.insertOrThrow("MasterdataClientUpdate",
							null, v);
				}
			} else {
				v.put("totalNumDataChunks", Integer.valueOf(0));
				v.put("data", update.payload);
				v.put("dataChunkNum", Integer.valueOf(0));
				this.database.insertOrThrow("MasterdataClientUpdate", null, v);
			}
		} finally {
			v.clear();
		}
	}

	public MasterdataContainer[] getRecentUpdates(int amount) throws Exception {
		Cursor c = this.database
				.rawQuery(
						"SELECT poolId, key, changetime FROM MasterdataClientUpdate WHERE dataChunkNum = 0 ORDER BY changetime DESC LIMIT ?",
						new String[] { String.valueOf(amount) });

		ArrayList result = new ArrayList();
		try {
			while (c.moveToNext()) {
				long poolId = c.getLong(0);
				String key = c.getString(1);
				long changeTime = c.getLong(2);
				MasterdataContainer r = getUpdate(poolId, key, changeTime);
				result.add(r);
			}
		} finally {
			c.close();
		}
		return (MasterdataContainer[]) result
				.toArray(new MasterdataContainer[0]);
	}
}
