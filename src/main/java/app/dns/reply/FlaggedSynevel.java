package app.dns.reply;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import app.crypto.mode.CipherMode;
import app.io.BlobUtils;

/**
 * A Synevel as a push notification (one row of the SynevelNotification table), with the flags
 * that the push service and the notification list read.
 */
public class FlaggedSynevel extends Synevel {

	/** Sync priority; 1 = notify only while notifications are enabled */
	public byte mode;
	/** The notification retracts (deletes) its Synevel */
	public boolean ack;
	/** The notification is still valid, so it is shown again */
	public boolean urgent;
	/** The notification plays the ringtone */
	public boolean resent;
	/** The notification goes to the notification center only */
	public boolean retry;

	public FlaggedSynevel() {
		super();
	}

	/**
	 * Reads what writeTo wrote.
	 */
	public void readFrom(DataInput in) throws IOException {
		this.muid = BlobUtils.readInt(in);
		this.mode = in.readByte();
		this.ack = in.readBoolean();
		this.urgent = in.readBoolean();
		this.resent = in.readBoolean();
		this.retry = in.readBoolean();
		this.count = (short) BlobUtils.readInt(in);
		this.flag = in.readByte();
		this.digest = BlobUtils.readBytes(in);
		this.data = BlobUtils.readBytes(in);
		this.time = BlobUtils.readLong(in);
		this.loaded = false;
	}

	public void writeTo(DataOutput out) throws IOException {
		BlobUtils.writeInt(this.muid, out);
		out.writeByte(this.mode);
		out.writeBoolean(this.ack);
		out.writeBoolean(this.urgent);
		out.writeBoolean(this.resent);
		out.writeBoolean(this.retry);
		BlobUtils.writeInt(this.count, out);
		out.writeByte(this.flag);
		BlobUtils.writeBytes(this.digest, out);
		BlobUtils.writeBytes(this.data, out);
		BlobUtils.writeLong(this.time, out);
	}

	/**
	 * Decrypts the notification's text (the Synevel's title) with the Synevel's cipher; "" when
	 * it has none.
	 */
	public String decodeHeader(CipherMode cipher) {
		if (this.title == null) {
			return "";
		}
		return new String(cipher.transform(this.title, this.key), java.nio.charset.Charset.forName("UTF-8"));
	}
}
