/*
 * Stores masterdata records in the Masterdata table, split over numbered chunk rows, and answers
 * filtered queries on them. saveMasterdata first deletes the pool and key, then writes one row per
 * data chunk; only chunk 0 carries the filter, description and encryption columns.
 * getMasterdataWithData joins the chunks back in dataChunkNum order. queryMasterdata builds a
 * parameterised SELECT over chunk 0 rows, and readRow must follow the column order it selects.
 * getMasterdataAcks reads the separate MasterdataAck table.
 */
package app.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dns.reply.MasterdataRecord;
import app.dns.reply.RecordHeader;
import app.dns.reply.records.ExtendedRecord;
import image.header.view.ViewFactory;
import query.filter.ConditionList;
import query.filter.ResultOptions;
import image.header.StringUtils2;
import app.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class MasterdataDao {

	public final SQLiteDatabase database;

	public MasterdataDao(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Removes every chunk row of the key in the pool.
	 */
	public void deleteMasterdata(long poolId, String key) throws Exception {
		String[] where = {  String.valueOf(poolId),
				key };
		this.database.delete("Masterdata", "poolId = ? AND key = ?", where);
	}

	public MasterdataRecord getMasterdataWithData(long poolId, String key) throws Exception {
		String[] args = { String.valueOf(poolId),
				key };
		// Metadata is taken from the first row returned, while the data of all rows is appended in
		// dataChunkNum order.
		Cursor c = this.database
				.rawQuery(
						"SELECT * FROM Masterdata WHERE poolId = ? AND key = ? ORDER BY dataChunkNum",
						args);

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// When the pool has no row for the key, the result is null.
			if (!c.moveToFirst()) {
				return null;
			}

			String poolGroup = c.getString(1);
			String filter1 = c.getString(3);
			String filter2 = c.getString(4);
			String filter3 = c.getString(5);
			Long filter4 = getLongOrNull(c, 6); // NULL-Wert in DB abfangen --> NULL oder Long
			Long filter5 = getLongOrNull(c, 7); // NULL-Wert in DB abfangen --> NULL oder Long
			Long filter6 = getLongOrNull(c, 8); // NULL-Wert in DB abfangen --> NULL oder Long
			String description = c.getString(9);
			byte encryptionAlgorithm = (byte) c.getInt(10);
			byte[] encryptionIV = c.getBlob(11);
			byte[] encryptionHMAC = c.getBlob(12);

			// Loops from the first row to the end and skips rows whose data is null, so chunks 0,
			// 1 and 2 give their bytes joined in that order.
			while (!c.isAfterLast()) {
				byte[] data = c.getBlob(13);
				if (data != null) {
					bos.write(data);
				}
				c.moveToNext();
			}
			byte[] data = bos.toByteArray();
			return new ExtendedRecord(poolId, poolGroup,
					key, filter1, filter2, filter3, filter4, filter5,
					filter6, description, encryptionAlgorithm, encryptionIV,
					encryptionHMAC, data);
		} finally {
			c.close();
			bos.close();
		}
	}

	/** The record of the key in the pool, with all its data; null when there is none. */
	public MasterdataRecord findRecord(long poolId, String key) throws Exception {
		return getMasterdataWithData(poolId, key);
	}

	public RecordHeader[] getMasterdataAcks(boolean needsAckEntriesOnly) throws Exception {
		Cursor c;
		if (needsAckEntriesOnly) {
			c = this.database
					.rawQuery(
							"SELECT * FROM MasterdataAck WHERE needsAck = 1", null);
		} else {
			c = this.database.rawQuery("SELECT * FROM MasterdataAck", null);
		}
		RecordHeader[] distributorStatusList;
		try {
			// The array is sized from the row count; with needsAckEntriesOnly, only rows whose
			// needsAck is 1 are counted and read.
			distributorStatusList = new RecordHeader[c
					.getCount()];
			if (c.moveToFirst()) {
				int i = 0;
				while (!c.isAfterLast()) {
					// needsAck is looked up by column name, while the other four values come from
					// column indexes 0 to 3 of SELECT *.
					boolean needsAckInt = c.getInt(c.getColumnIndex("needsAck")) == 1;
					distributorStatusList[(i++)] = new RecordHeader(c.getLong(0),
							c.getString(1), c.getLong(2), c.getLong(3),
							needsAckInt);
					c.moveToNext();
				}
			}
		} finally {
			c.close();
		}
		return distributorStatusList;
	}

	public void saveMasterdata(MasterdataRecord record) throws Exception {
		// Deleting first makes each save replace all earlier chunk rows, so a record that shrinks
		// from three chunks to one leaves no stale chunks 1 and 2.
		deleteMasterdata(record.poolId, record.key);
		ContentValues v = new ContentValues();
		try {
			v.put("poolId", Long.valueOf(record.poolId));
			v.put("poolGroup", record.poolGroup);
			v.put("key", record.key);
			v.put("filter1", record.filter1);
			v.put("filter2", record.filter2);
			v.put("filter3", record.filter3);
			v.put("filter4", record.filter4);
			v.put("filter5", record.filter5);
			v.put("filter6", record.filter6);
			v.put("description", record.description);
			v.put("encryptionAlgorithm", Byte.valueOf(record.encryptionAlgorithm));
			v.put("encryptionIV", record.encryptionIV);
			v.put("encryptionHMAC", record.encryptionHMAC);

			byte[][] mdataChunks;
			if (!ByteUtils.isEmpty(record.data)) {
				mdataChunks = ViewFactory.splitIntoChunks(record.data);
				int i = 0;
				for (int n = mdataChunks.length; i < n; i++) {
					// From the second chunk on, the metadata columns are dropped so that only
					// chunk 0 carries them; poolId, poolGroup and key stay on every row so each
					// chunk can still be found.
					if (i == 1) {
						v.remove("filter1");
						v.remove("filter2");
						v.remove("filter3");
						v.remove("filter4");
						v.remove("filter5");
						v.remove("filter6");
						v.remove("description");
						v.remove("encryptionAlgorithm");
						v.remove("encryptionIV");
						v.remove("encryptionHMAC");
					}
					v.put("data", mdataChunks[i]);
					// Every row records the chunk count; with three chunks the rows get
					// dataChunkNum 0, 1 and 2, each with totalNumDataChunks 3.
					v.put("totalNumDataChunks", Integer.valueOf(n));
					v.put("dataChunkNum", Integer.valueOf(i));
					this.database.insertOrThrow("Masterdata", null, v);
				}
			} else {
				// Empty data still gets one row, numbered 0 with a chunk count of 0, so the
				// metadata is kept and queries over chunk 0 still find the key.
				v.put("totalNumDataChunks", Integer.valueOf(0));
				v.put("data", record.data);
				v.put("dataChunkNum", Integer.valueOf(0));
				this.database.insertOrThrow("Masterdata", null, v);
			}
		} finally {
			v.clear();
		}
	}

	public Object queryMasterdata(long poolId, String poolGroup, ConditionList queryStruct,
								  ResultOptions filter) throws Exception {
		int i;
		// A pool id of zero or below is rejected before any SQL is built.
		if (poolId <= 0L) {
			throw new IllegalArgumentException("Pool ID must be set");
		}
		StringBuilder query = new StringBuilder();
		// fetchAll selects every column and takes precedence over fetchCount. Otherwise the key
		// plus the requested filters and description are selected; for example, filters 1 and 4
		// give SELECT key , filter1, filter4.
		if (filter.fetchAll) {
			query.append("SELECT * ");
		} else if (filter.fetchCount) {
			query.append("SELECT COUNT(*) ");
		} else {
			query.append("SELECT key ");
			for (i = 1; i <= 6; i++) {
				if (filter.isFetchFilter(i)) {
					query.append(", filter");
					query.append(i);
				}
			}
			if (filter.fetchDescription) {
				query.append(", description");
			}
		}
		// Limiting the query to chunk 0 returns each record once, however many chunks it has.
		query.append(" FROM Masterdata WHERE dataChunkNum = 0 AND ");
		StringBuffer masterdataWhereStruct = new StringBuffer();
		masterdataWhereStruct.append("poolid = ?");
		if (poolGroup != null) {
			masterdataWhereStruct.append(" and poolgroup = ?");
		}
		StringBuffer b = new StringBuffer();
		// Each condition's SQL is appended in order. collectValues later gathers the condition
		// values in the same order, so placeholders and arguments line up.
		for (i = 0; i < queryStruct.conditions.length; i++) {
			// Den Baum der Conditions als String auslesen
			b.append(queryStruct.conditions[i].toSql(false));
		}
		if (b.length() > 0) {
			masterdataWhereStruct.append(" and ");
			masterdataWhereStruct.append(b.toString());
		}
		query.append(masterdataWhereStruct.toString());

		String availableFilters = "";
		if ((filter.orderColumns != null) && (filter.orderColumns.length >= 1)) {
			StringBuffer sortStr = new StringBuffer();
			for (int i2 = 0; i2 < filter.orderColumns.length; i2++) {
				if (i2 > 0) {
					sortStr.append(", ");
				} else {
					sortStr.append(" ORDER BY ");
				}
				// Each order column is a pair of name and direction; only A, in either case, sorts
				// ascending, and any other value sorts descending.
				String direction = filter.orderColumns[i2][1];
				if (direction.equalsIgnoreCase("A")) {
					direction = "ASC";
				} else {
					direction = "DESC";
				}
				sortStr.append(quoteIdentifier(filter.orderColumns[i2][0]));
				sortStr.append(" ");
				sortStr.append(direction);
			}
			availableFilters = sortStr.toString();
		}
		query.append(availableFilters);
		// LIMIT and OFFSET are placeholders, and their values are added after the condition
		// values.
		if (filter.hasPaging) {
			query.append(" LIMIT ?");
			query.append(" OFFSET ?");
		}
		ArrayList args = new ArrayList();
		Vector queryStructValues = new Vector();
		// Arguments are gathered in placeholder order: pool id, then the pool group if one is
		// given, then the condition values.
		queryStructValues.add(new Long(poolId));
		if (poolGroup != null) {
			queryStructValues.add(poolGroup);
		}
		for (i = 0; i < queryStruct.conditions.length; i++) {
			queryStruct.conditions[i].collectValues(queryStructValues);
		}
		int i3 = 0;
		for (int n = queryStructValues.size(); i3 < n; i3++) {
			Object o = queryStructValues.get(i3);
			// A null value throws, a Long is turned into text, and any other value is cast to
			// String, so a value of another type throws ClassCastException.
			if (o == null) {
				throw new IllegalArgumentException(
						"Cannot filter with null value.");
			}
			if ((o instanceof Long)) {
				args.add(((Long) o).toString());
			} else {
				args.add((String) o);
			}
		}
		if (filter.hasPaging) {
			args.add(String.valueOf(filter.limit));
			args.add(String.valueOf(filter.offset));
		}

		query.toString();

		Cursor c = this.database.rawQuery(query.toString(),
				(String[]) args.toArray(new String[0]));
		Hashtable result = new Hashtable();
		try {
			// An empty result returns an empty Hashtable, even when a count was asked for.
			if (!c.moveToFirst()) {
				return result;
			}
			while (!c.isAfterLast()) {
				// For a count, the single column of the first row is returned as a Long.
				if (filter.fetchCount) {
					return new Long(c.getInt(0));
				}
				// Results are keyed by the key column, which is column 2 under SELECT * and column
				// 0 in the projection; a duplicate key overwrites the earlier entry.
				String base = filter.fetchAll ? c.getString(2) : c
						.getString(0);
				Object oObj = readRow(c, filter, base, poolId);
				result.put(base, oObj);
				c.moveToNext();
			}
			return result;
		} finally {
			c.close();
		}
	}

	public final Object readRow(Cursor c, ResultOptions filter, String base, long masterdataPoolId)
			throws Exception {
		int i;
		int counter;
		String filterName;
		if (filter.fetchAll) { // Übergabe eines ExtendedRecord [getAll]
			// When column 15 holds a value above 1, the record is reloaded through
			// getMasterdataWithData to join all its chunks; otherwise this row's own columns
			// already hold it.
			if (c.getInt(15) > 1) {
				return getMasterdataWithData(masterdataPoolId, base);
			} else {
				return new ExtendedRecord(masterdataPoolId, c.getString(1), base,
						c.getString(3), c.getString(4), c.getString(5),
						getLongOrNull(c, 6), getLongOrNull(c, 7), getLongOrNull(c, 8),
						c.getString(9), (byte) c.getInt(10), c.getBlob(11),
						c.getBlob(12), c.getBlob(13));
			}
		} else {
			Hashtable result = new Hashtable(); // Übergabe eines
			// Hashtable[sonst]
			result.put("key", base);
			// counter starts at 1 because column 0 is the key, and the walk must follow the column
			// order queryMasterdata selected. For example, filters 2 and 5 plus the description
			// are read from columns 1, 2 and 3.
			for (i = 1, counter = 1; i <= 3; i++) {
				if (filter.isFetchFilter(i)) {
					filterName = StringUtils2.concat("filter", i);
					result.put(filterName, c.getString(counter++));
				}
			}
			for (i = 4; i <= 6; i++) {
				if (filter.isFetchFilter(i)) {
					filterName = StringUtils2.concat("filter", i);
					long value = c.getLong(counter++);
					// As in getLongOrNull, a value of 0 is returned as null.
					result.put(filterName, value == 0L ? null : new Long(value));
				}
			}
			if (filter.fetchDescription) {
				result.put("description", c.getString(counter++));
			}
			return result;
		}
	}

	/**
	 * Numeric filter columns treat 0 as absent, so a stored 0 and a missing value both come back
	 * as null.
	 */
	public final Long getLongOrNull(Cursor c , int column){
		long tmp = c.getLong(column);
		return tmp == 0L ? null : new Long(tmp);
	}

	/**
	 * Wraps the name in double quotes and doubles any quote inside it, so a"b becomes "a""b" and
	 * an order column can't close the identifier early.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
