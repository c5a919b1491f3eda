package app.dns.reply.records;

import app.dns.reply.VariableRecord;

/**
 * Only passes name and value to VariableRecord.
 */
public class BlobRecord extends VariableRecord {

	public BlobRecord(String name, byte[] value) { super(name, value); }
}
