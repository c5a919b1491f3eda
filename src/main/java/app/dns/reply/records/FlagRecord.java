package app.dns.reply.records;

import app.dns.reply.FlaggedSynevel;

/**
 * Sets the inherited FlaggedSynevel fields from the columns of a SynevelNotification row.
 */
public class FlagRecord extends FlaggedSynevel {

	public FlagRecord(int muid, byte mode, boolean ack, boolean urgent, boolean resent, boolean retry, byte[] data) {

		super.muid = muid;
		super.mode = mode;
		super.ack = ack;
		super.urgent = urgent;
		super.resent = resent;
		super.retry = retry;
		// data becomes the compressed definition as is, with no copy.
		super.data = data;
	}
}
