/*
 * Stores a question as one or more Question rows: the first row carries the answer count and
 * header, and every row carries a slice of the serialized parts. getQuestion reads the slices back
 * in dataChunkNum order and joins them. The class also updates the owning Synevel row's mutable
 * fields and acknowledgement timestamp. Every method works on the SQLiteDatabase given at
 * construction and never opens or closes it.
 */
package app.data.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.io.BlobUtils;
import app.dns.reply.Synevel;
import app.dns.reply.Question;
import app.dns.reply.records.ItemListRecord;
import app.dns.reply.records.ItemRecord;
import app.engine.data.access.storage.records.Cursor2;
import app.util.ByteUtils;
import image.header.ByteArrayHolder;
import image.header.view.ViewFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

/**
 * Reads and writes the Question rows of one synevel, keyed by its muid. One question may be stored
 * as several rows that differ only in dataChunkNum.
 */
public class QuestionDataAccess implements Cursor2 {
	public final SQLiteDatabase db ;
	public final ItemRecord synevel ;

	public QuestionDataAccess(final SQLiteDatabase db, final Synevel synevel) {
		this.db = db ;
		// Every query and insert here keys on this wrapper's muid.
		this.synevel = new ItemRecord(synevel) ;
	}

	/**
	 * Search the synevel for the question and join the data of its chunks.
	 * @throws Exception any error
	 */
	public Question getQuestion(final short qno) throws Exception {
		// Ordering by dataChunkNum puts the slices back in the order insertQuestion wrote them;
		// when no row matches, the method returns null.
		final String sql = "SELECT * FROM Question where synevelUID = ? AND questionNum = ? ORDER BY dataChunkNum" ;
		final Cursor c = db.rawQuery(sql, new String[]{String.valueOf(synevel.muid), String.valueOf(qno)}) ;
		final ByteArrayOutputStream out = new ByteArrayOutputStream() ;
		try {
			if (c.moveToFirst()) {
				// The answer count and header come from the first row only, because chunk rows
				// after the first are inserted without numAnswers and compressedData. Columns are
				// read by position, so they follow the table's column order.
				final int qCountA = c.getInt(2) ;
				final byte[] header = c.getBlob(5) ;
				while (!c.isAfterLast()) {
					out.write(c.getBlob(3)) ;
					c.moveToNext() ;
				}
				return new ItemListRecord(qno, qCountA, out.toByteArray(), header) ;
			}
		}
		finally {
			c.close() ;
			out.close();
		}
		return null ;
	}

	/**
	 * @throws Exception any error
	 */
	public void insertQuestion(final Question question) throws Exception {
		final short qno = question.number ;
		final int qCountA = question.answerCount;
		final byte[] header = question.header ;
		final ByteArrayHolder[] parts = question.parts ;
		final ContentValues cv = new ContentValues() ;
		try {
				cv.put("synevelUID", synevel.muid) ;
				cv.put("questionNum", qno) ;
				cv.put("numAnswers", qCountA) ;
				cv.put("compressedData", header);
            // tmp serializes every part only to decide between writing one row and writing
            // several.
            final ByteArrayOutputStream tmp = new ByteArrayOutputStream() ;
            {
                final DataOutputStream out = new DataOutputStream(tmp) ;
                for (int k = 0; k < parts.length; ++k) {
                    BlobUtils.writeBlob(parts[k].data, out);
                }
            }
            if (ByteUtils.fitsSingleChunk(tmp.toByteArray())) {
            		// single chunk
				final ByteArrayOutputStream out = new ByteArrayOutputStream() ;
				final DataOutputStream dos = new DataOutputStream(out) ;
				for (int k = 0; k < parts.length; ++k) {
					BlobUtils.writeBlob(parts[k].data, dos);
				}
				final byte[] bytes = out.toByteArray() ;
	            cv.put("data", bytes);
	            cv.put("dataChunkNum", (short)0) ;
	            db.insertOrThrow("Question", null, cv) ;
            }
            else {
            		// split it up
				final ByteArrayOutputStream out = new ByteArrayOutputStream() ;
    			final DataOutputStream dos = new DataOutputStream(out) ;
    			for (int k = 0; k < parts.length; ++k) {
   					BlobUtils.writeBlob(parts[k].data, dos);
    			}
    			// Example: if splitChunks returns three pieces, rows with dataChunkNum 0, 1 and 2
    			// are inserted, and only row 0 keeps numAnswers and compressedData, since the
    			// removal at k == 1 still holds at k == 2. A failure on a later piece leaves the
    			// earlier rows inserted unless the caller runs this inside a transaction.
    			final byte[][] pieces = ViewFactory.splitChunks(out.toByteArray()) ;
                for (int k = 0; k < pieces.length; ++k) {
                		if (k == 1) {
                			cv.remove("numAnswers") ;
                			cv.remove("compressedData") ;
                		}
                		cv.put("data", pieces[k]);
                		cv.put("dataChunkNum", (short)k) ;
                		db.insertOrThrow("Question", null, cv) ;
                	}
            }
		}
		finally {
			cv.clear() ;
		}
	}

	/**
	 * Only accepts an ItemRecord and throws a RuntimeException for anything else. It updates the
	 * existing Synevel row for its muid and never inserts one.
	 */
	public void modifySynevel(final Synevel synevel) throws Exception {
		if (!(synevel instanceof ItemRecord)) {
			throw new RuntimeException("SynevelDataaccessFileIO modifySynevel, synevel is not an instance of SynevelFileIO") ;
		}
		final ContentValues cv = new ContentValues() ;
		try {
			cv.put("synevelCount", synevel.count) ;
			cv.put("filterValue", synevel.digest) ;
			cv.put("flag", synevel.flag) ;
			cv.put("compressedData", synevel.data) ;
			// synevel here is the parameter, which hides the field, so the row updated is the one
			// for the argument's muid.
			final String[] pk = new String[] {String.valueOf(synevel.muid)} ;
			db.update("Synevel", cv, "synevelUID = ?", pk) ;
		}
		finally {
			cv.clear() ;
		}
	}

	/**
	 * Changes only ackTimestamp on the Synevel row for muid; if no row matches, the update affects
	 * zero rows and nothing is thrown.
	 */
	public void updateAckTimestamp(final int muid, final long ackTimestamp) throws Exception {
		ContentValues cv = new ContentValues() ;
		try {
			cv.put("ackTimestamp", ackTimestamp) ;
			final String[] pk = new String[] {String.valueOf(muid)} ;
			db.update("Synevel", cv, "synevelUID = ?", pk) ;
		}
		finally {
			cv.clear() ;
		}
	}
}
