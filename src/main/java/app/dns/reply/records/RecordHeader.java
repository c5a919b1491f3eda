package app.dns.reply.records;

import app.dns.reply.Variable;

/**
 * A data container read back from its rows: fills the inherited Variable fields directly; there is
 * no validation step.
 */
public class RecordHeader extends Variable {

	public RecordHeader(String name, short channelId, long timeMillis, byte[] value) {

		this.name = name;
		this.channelId = channelId;
		this.timeMillis = timeMillis;
		this.value = value;
	}
}
