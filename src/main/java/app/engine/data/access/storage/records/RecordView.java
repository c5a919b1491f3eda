package app.engine.data.access.storage.records;

import app.dns.reply.FlaggedSynevel;
import app.dns.reply.records.FlagRecord;

/**
 * Instances are returned by AbstractRecordStore.getSessionView. Every method may throw any
 * Exception, so callers must handle or declare it.
 */
public interface RecordView {

	public abstract void flush() throws Exception;

	public abstract int acquireId(boolean writeMode, boolean forceGen) throws Exception;
	public abstract void setRecordFlag(int recordID, boolean dirty) throws Exception;

	public abstract void reset() throws Exception;

	public abstract FlagRecord openReader(int ID) throws Exception;

	public abstract void setFlagged(int rlIndex, boolean flagged) throws Exception;
	public abstract void delete2(int recordId) throws Exception;
	
	public abstract boolean hasRecord(int recordID) throws Exception;

	/**
	 * Writes the given record data.
	 * @param ID the record ID.
	 * @param data the record data.
	 * @throws Exception error in writing.
	 */
	public abstract void writeRecord(int ID, byte[] data) throws Exception;
	
	public abstract boolean hasFlag(int recordID) throws Exception;

	public abstract void addListener(FlaggedSynevel enumeration) throws Exception;
}
