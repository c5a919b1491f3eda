package app.dns.reply.records;

import app.dns.reply.MasterdataRecord;

/**
 * A Masterdata row with all its columns; passes them to MasterdataRecord in the same order.
 */
public class ExtendedRecord extends MasterdataRecord {

	public ExtendedRecord(long poolId, String poolGroup, String key, String filter1, String filter2, String filter3, Long filter4, Long filter5, Long filter6, String description, byte encryptionAlgorithm, byte[] encryptionIV, byte[] encryptionHMAC, byte[] data) {

		super(poolId, poolGroup, key, filter1, filter2, filter3, filter4, filter5, filter6, description, encryptionAlgorithm, encryptionIV, encryptionHMAC, data);
	}
}
