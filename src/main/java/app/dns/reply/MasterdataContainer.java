/*
 * Converts between one codec-encoded payload and its parts: a version byte, two byte prefixes, two
 * MasterdataRecords, a counter and two flags. serialize writes those parts in a fixed order and
 * stores the encoded result in payload. deserialize decodes payload, reads the same order back and
 * decodes each record's data, then sets decrypted so later calls skip the work. poolId, poolGroup
 * and sequence never go into the payload; they come from the constructors, and compareTo orders
 * containers by sequence.
 */
package app.dns.reply;

import app.crypto.mode.CipherMode;
import app.error.CodedException;
import app.io.BlobUtils;
import app.list.sort.Orderable;
import app.synevel.data.TimedRecord;
import app.storage.codec.Codec;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Holds two masterdata records together with a counter and two flags.
 * 
 * All fields are serialized together and encoded with the codec into the payload;
 * deserialize restores them from the payload once.
 */
public class MasterdataContainer implements Orderable {
	public final long poolId;

	public final String poolGroup;

	public final long sequence;
	
	public byte[] payload;
	
	public byte version;
	
	public byte[] prefixA;

	public byte[] prefixB;
	
	public MasterdataRecord first;

	public MasterdataRecord second;

	public int count;
	
	public boolean flagA;
	
	public boolean flagB;
	
	public boolean decrypted = false;

	public MasterdataContainer(final long poolId, final String poolGroup, final long sequence, final byte[] payload) {
		super();
		this.poolId = poolId;
		this.poolGroup = poolGroup;
		this.sequence = sequence;
		this.payload = payload;
	}

	public MasterdataContainer(final long poolId, final String poolGroup, final long sequence, final MasterdataRecord first, final MasterdataRecord second, final int count,
	        final boolean flagA, final boolean flagB) {
		super();
		this.poolId = poolId;
		this.poolGroup = poolGroup;
		this.sequence = sequence;
		this.first = first;
		this.second = second;
		this.count = count;
		this.flagA = flagA;
		this.flagB = flagB;
	}

	/**
	 * Maps the timed record's sequence to poolId, its label to poolGroup and its timestamp to
	 * sequence. The other parts stay unset until deserialize runs.
	 */
	public MasterdataContainer(TimedRecord tr) {
		super();
		this.poolId = tr.sequence;
		this.poolGroup = tr.label;
		this.sequence = tr.timestamp;
		this.payload = tr.data;
	}
	/**
	 * first and second must both be set. The write order here must match deserialize exactly, and
	 * the encoded bytes replace payload.
	 */
	public void serialize(Codec codec, CipherMode mode) throws Exception {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(baos);
		
		dos.writeByte(this.version);
		
		BlobUtils.writeBytes(this.prefixA, dos);
		BlobUtils.writeBytes(this.prefixB, dos);
		
		this.first.writeFields(dos, mode);
		this.second.writeFields(dos, mode);
		
		BlobUtils.writeInt(this.count, dos);
		
		dos.writeBoolean(flagA);
		dos.writeBoolean(flagB);
		
		
		this.payload = codec.encode(baos.toByteArray());
	}
	
	public void deserialize(Codec codec, CipherMode mode, boolean resetPayload) throws CodedException {
		try {
			// Runs at most once per instance: after success, decrypted stays true. A null payload
			// leaves every field untouched.
			if (!decrypted && this.payload != null) {
				final DataInputStream dis = new DataInputStream(new ByteArrayInputStream(codec.decode(this.payload)));
				
				this.version = dis.readByte();
				
				this.prefixA = BlobUtils.readBytes(dis);
				this.prefixB = BlobUtils.readBytes(dis);
				
				// Both records read from the same stream in turn, so second begins where the
				// fields of first end.
				this.first = new MasterdataRecord(poolId, poolGroup);
				this.first.readFields(dis);
				this.first.decryptData(codec, mode);
				
				this.second = new MasterdataRecord(poolId, poolGroup);
				this.second.readFields(dis);
				this.second.decryptData(codec, mode);
				
				this.count = BlobUtils.readInt(dis);
				this.flagA = dis.readBoolean();
				this.flagB = dis.readBoolean();
				
				this.decrypted = true;
				// Dropping payload releases the encoded bytes; a later serialize rebuilds it from
				// the fields.
				if (resetPayload) {
					this.payload = null;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a short or corrupt payload, surfaces as CodedException code 16
			// with the cause attached, and decrypted stays false.
			throw new CodedException((short)16, codec, e, (byte) 3);
		}
	}
	
	
	
	/**
	 * Orders ascending by sequence; null or another type gives 0.
	 */
	@Override
	public int compareTo(Object obj) {
		if (obj != null && obj instanceof MasterdataContainer) {
			MasterdataContainer o = (MasterdataContainer) obj;
			if (this.sequence > o.sequence) {
				return 1;
			} else if (this.sequence < o.sequence) {
				return -1;
			}
			
		}
		return 0;
	}

}
