/*
 * Loads one ReplySynevel row into an IndexRecord at construction and uses its messageId and
 * messageCount as the synevelUID and countNo key for every ReplyQuestion read, insert and delete.
 * A reply question is written as one or more rows sharing questionNum and parameterValues, split
 * by dataChunkNum when its bytes do not fit one chunk. readQuestions regroups those rows into
 * ChunkTable objects. filterQuestions narrows one question number's records by timestamp and page
 * keys, and updateSynevel writes an IndexRecord's mutable fields back to ReplySynevel.
 */
package app.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.io.BlobUtils;
import app.dns.reply.Reply;
import app.dns.reply.ReplySet;
import app.dns.reply.records.ChunkTable;
import app.dns.reply.records.IndexRecord;
import app.util.ByteUtils;
import image.header.StringUtils2;
import image.header.view.ViewFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Reads and writes the ReplySynevel and ReplyQuestion rows of one synevel. Both tables are keyed
 * by synevelUID and countNo.
 */
public class ReplyDataAccess {
	public final SQLiteDatabase db ;
	/**
	 * Null when the constructor found no ReplySynevel row; the question methods then throw
	 * NullPointerException when they read messageId.
	 */
	public IndexRecord synevel ;

	/**
	 * @param db SQLiteDatabase
	 * @param sid Object
	 * @throws Exception any error
	 */
	public ReplyDataAccess(final SQLiteDatabase db, final Object sid) throws Exception {
		this.db = db ;
		// sid must be an Object[] holding two Integers, messageId then countNo, in the form
		// readKeys returns. synevel is null when no row matches.
		final Object[] a = (Object[])sid ;
		synevel = getSynevel((Integer)a[0], (Integer)a[1]) ;
	}
	public ReplyDataAccess(final SQLiteDatabase db, final int messageId, final int messageCount) throws Exception {
		this.db = db ;
		synevel = getSynevel(messageId, messageCount) ;
	}
	/**
	 * Reads columns 0 and 1 of the cursor's current row as boxed Integers, the Object[] shape that
	 * the Object constructor casts back.
	 */
	public static Object[] readKeys(final Cursor c) throws Exception {
		return new Object[]{c.getInt(0), c.getInt(1)} ;
	}
	// Joins consecutive chunk rows of the same question into one record.
	public final ChunkTable[] readQuestions(final Cursor c) throws Exception {
		final ArrayList<ChunkTable> q = new ArrayList<ChunkTable>() ;
		ByteArrayOutputStream out = new ByteArrayOutputStream() ;
		try {
			if (c.moveToFirst()) {
				// These starting values mark that no group has begun; the guard at a key change
				// tests muid and countNo against them so no record is added before the first
				// group.
				int muid = 0 ;
				int countNo = -1 ;
				short questionNum = -1 ;
				String pv = null ;
				short qCountN = -1 ;
				int numItems = -1 ;
				Long ut = null ;
				byte[] inv = null ;
				while (!c.isAfterLast()) {
					// Rows are merged only while all four key columns equal the current group, so
					// the cursor must list each group's chunks next to each other and in
					// dataChunkNum order, as the ORDER BY clauses of getAllQuestions and
					// getQuestions do. Example: rows (5,1,2,"a") chunk 0, (5,1,2,"a") chunk 1 and
					// (5,1,3,null) chunk 0 give two records, the first holding both data slices.
					final boolean sameKey = (muid == c.getInt(0)) && (countNo == c.getInt(1)) && (questionNum == c.getShort(2)) && StringUtils2.equalsSafe(pv, c.getString(3)) ;
					if (sameKey) {
						out.write(c.getBlob(6)) ;
					}
					else {
						if (muid != 0 && countNo != -1) {
							q.add(new ChunkTable(questionNum, qCountN, numItems, Reply.parsePageKeys(pv), out.toByteArray(), ut, inv)) ;
							out.close() ;
							out = new ByteArrayOutputStream() ;
						}
						muid = c.getInt(0) ;
						countNo = c.getInt(1) ;
						questionNum = c.getShort(2) ;
						pv = c.getString(3) ;
						// These values are taken only from the group's first row; insertQuestion
						// leaves the header columns out of every later chunk row.
						qCountN = c.getShort(4) ;
						numItems = c.getInt(5) ;
						out.write(c.getBlob(6)) ;
						ut = BlobUtils.bytesToLong(c.getBlob(8)) ;
						inv = c.getBlob(9) ;
					}
					c.moveToNext() ;
				}
				// The last group has no following key change, so it is added here; an empty cursor
				// skips this and yields an empty array.
				q.add(new ChunkTable(questionNum, qCountN, numItems, Reply.parsePageKeys(pv), out.toByteArray(), ut, inv)) ;
			}
		}
		finally {
			out.close();
		}
		return q.toArray(new ChunkTable[0]) ;
	}
	public void deleteQuestion(final Reply q) throws Exception {
		// A non-blank key string deletes only rows with that exact parameterValues; a blank one
		// deletes every row for the question number, whatever its parameterValues. In both cases
		// all of a question's chunk rows go, since they share these columns.
		if (!StringUtils2.isBlank(q.toKeyString())) {
			final String[] args = new String[] {String.valueOf(synevel.messageId), String.valueOf(synevel.messageCount), String.valueOf(q.questionNum), q.toKeyString()} ;
			db.delete("ReplyQuestion", "synevelUID = ? AND countNo = ? AND questionNum = ? AND parameterValues = ?", args) ;
		}
		else {
			final String[] args = new String[] {String.valueOf(synevel.messageId), String.valueOf(synevel.messageCount), String.valueOf(q.questionNum)} ;
			db.delete("ReplyQuestion", "synevelUID = ? AND countNo = ? AND questionNum = ?", args) ;
		}
	}
	public Reply[] getAllQuestions() throws Exception {
		final String sql = "SELECT * FROM ReplyQuestion WHERE synevelUID = ? AND countNo = ? ORDER BY questionNum, parameterValues, dataChunkNum" ;
		final Cursor c = db.rawQuery(sql, new String[] {String.valueOf(synevel.messageId), String.valueOf(synevel.messageCount)}) ;
		try {
			return readQuestions(c) ;
		}
		finally {
			c.close() ;
		}
	}
	/**
	 * @param qno short
	 * @return Reply[]
	 * @throws Exception any error
	 */
	public Reply[] getQuestions(final short qno) throws Exception {
		final String sql = "SELECT * FROM ReplyQuestion WHERE synevelUID = ? AND countNo = ? AND questionNum = ? ORDER BY parameterValues, dataChunkNum" ;
		final Cursor c = db.rawQuery(sql, new String[] {String.valueOf(synevel.messageId), String.valueOf(synevel.messageCount), String.valueOf(qno)}) ;
		try {
			return readQuestions(c) ;
		}
		finally {
			c.close() ;
		}
	}
	public Reply[] filterQuestions(final short qno, final long timestamp, final byte[][] pageKeys) throws Exception {
		final Reply[] keys = getQuestions(qno) ;
		final ArrayList<ChunkTable> alq = new ArrayList<ChunkTable>() ;
		for (final Reply k: keys) {
			if (Reply.matchesMask(timestamp, pageKeys, k.pageKeys)) {
				// The cast holds because every element comes from readQuestions, which builds only
				// ChunkTable objects.
				alq.add((ChunkTable) k) ;
			}
		}
		return alq.toArray(new ChunkTable[0]) ;
	}
	/**
	 * Returns null when no ReplySynevel row matches.
	 */
	public IndexRecord getSynevel(final int messageId, final int messageCount) throws Exception {
		final String sql = "SELECT * FROM ReplySynevel WHERE synevelUID = ? AND countNo = ?" ;
		final Cursor c = db.rawQuery(sql, new String[] {String.valueOf(messageId), String.valueOf(messageCount)}) ;
		try {
			if (c.moveToFirst()) {
				final short questionNum = c.getShort(2) ;
				final short previousQuestionNum = c.getShort(3) ;
				final short questionCountN = c.getShort(4) ;
				final short questionCountA = c.getShort(5) ;
				// flags is narrowed to a byte, so a stored 300 becomes 44.
				final byte flags = (byte) c.getInt(6) ;
				final short protocolVersion = c.getShort(7) ;
				final byte[] compressedData = c.getBlob(8) ;
				return new IndexRecord(messageId, messageCount, questionNum, previousQuestionNum,
						questionCountN, questionCountA, protocolVersion, flags, compressedData) ;
				}
			}
		finally {
			c.close() ;
		}
		return null ;
	}
	public Reply insertQuestion(final Reply question) throws Exception {
		// The reply is wrapped in a ChunkTable, and that wrapper, not the argument, is what gets
		// returned.
		final ChunkTable q = new ChunkTable(question) ;
		final ContentValues cv = new ContentValues() ;
		try {
			{
				cv.put("synevelUID", synevel.messageId) ;
				cv.put("countNo", synevel.messageCount) ;
				cv.put("questionNum", q.questionNum) ;
				cv.put("parameterValues", q.toKeyString()) ;
				cv.put("qCountNorm", q.questionCountN) ;
				cv.put("numItems", q.entryCount) ;
				cv.put("invalidationMask", BlobUtils.longToBytes(q.invalidation)) ;
				cv.put("compressedData", q.payload) ;
            final byte[] data = q.toBytes() ;
            if (ByteUtils.fitsSingleChunk(data)) {
					cv.put("data", q.toBytes());
					cv.put("dataChunkNum", (short) 0);
                db.insertOrThrow("ReplyQuestion", null, cv);
				}
            else {
					final byte[][] pieces = ViewFactory.splitChunks(q.toBytes()) ;
                	for (int k = 0; k < pieces.length; ++k) {
                		// From the second piece on, the header columns are dropped and stay
                		// dropped, so later rows hold only the key columns, data and dataChunkNum;
                		// readQuestions reads the header values from chunk 0 alone.
                		if (k == 1) {
                			cv.remove("qCountNorm") ;
                			cv.remove("numItems") ;
                			cv.remove("invalidationMask") ;
                			cv.remove("compressedData") ;
                		}
                		cv.put("data", pieces[k]);
                		cv.put("dataChunkNum", (short)k) ;
                		db.insertOrThrow("ReplyQuestion", null, cv) ;
                	}
            }
			}
		}
		finally {
			cv.clear() ;
		}
		return q ;
	}
	/**
	 * Update mutable parts of the synevel only.
	 * @param uploadSet ReplySet
	 * @throws Exception any error
	 */
	public void updateSynevel(final ReplySet uploadSet) throws Exception {
		// The row key comes from uploadSet itself, not from this.synevel.
		if (!(uploadSet instanceof IndexRecord)) {
			throw new Exception("ReplySetDataaccessDB modifyReplySet, uploadSet is not an instance of ReplySynevelDBO") ;
		}
		final ContentValues cv = new ContentValues() ;
		try {
			cv.put("questionNum", uploadSet.questionNum) ;
			// partNum fills the previousQuestionNum column.
			cv.put("previousQuestionNum", uploadSet.partNum) ;
			cv.put("qCountNorm", uploadSet.questionCountN) ;
			cv.put("qCountAbs", uploadSet.questionCountA) ;
			cv.put("flag", uploadSet.flags) ;
			cv.put("compressedData", uploadSet.payload) ;
			final String[] pk = new String[] {String.valueOf(uploadSet.messageId), String.valueOf(uploadSet.messageCount)} ;
			// If no ReplySynevel row has this key, no row changes and nothing is thrown.
			db.update("ReplySynevel", cv, "synevelUID=? AND countNo=?", pk) ;
		}
		finally {
			cv.clear() ;
		}
	}
}
