package app.dns.reply;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import app.cache.store.index.ByteCodec;
import app.crypto.mode.CipherMode;
import app.error.CodedException;
import app.io.BlobUtils;
import app.storage.codec.Codec;

/**
 * A stored Synevel (one row of the Synevel table): its id, run count, filter value, flag, the
 * compressed definition and the server's ack time. deserialize unpacks the definition and
 * serialize packs it; it starts as the version-14 definition (app.protocol.message.Synevel) does.
 * After codec.decode, in BlobUtils' encodings: int version, bool active, int revision, byte status,
 * bytes trailer, int n, n times (bytes entryKey, bytes name), byte state (cipher version), bytes
 * key, bytes iv (check value), byte kind, byte flags, int id, string label, bytes title, string
 * extName, byte weight, byte depth, bool archived, bool pinned, byte width, byte height, bool
 * visible, byte opacity, bool concealed, byte zOrder, bool shared, bool enabled, bool hidden, byte
 * priority, bool autoStart, string caption, byte c, c times (string category, string formalName,
 * string hint, byte kind, byte visibility, byte hotkey, string icon, string voiceCommand, bool
 * nameAsVoice): its category path from the main menu down, each level's values as
 * CategoryState.merge takes them (none: at the top), string hotkey (the key that starts it from
 * the main menu), bytes proof, byte m, m times
 * (long timestamp, string label): the times the server gives a timed Synevel (the version-14
 * definition's timestamps), the earliest one ahead is when it starts by itself (ListManager.refreshState).
 */
public class Synevel implements ByteCodec {

	/** Synevel id (synevelUID) */
	public int muid;
	/** Number of runs stored so far (synevelCount) */
	public short count;
	/** Filter value */
	public byte[] digest;
	/** 0 = usable, 1 = finished / to be removed */
	public byte flag;
	/** Compressed definition */
	public byte[] data;
	/** Server's ack time of this version */
	public long time;

	/** true once deserialize has read data */
	public boolean loaded;

	public short version;
	public boolean active;
	public short revision;
	public byte status;
	public byte[] trailer;
	public byte[][] entryKeys;
	public byte[][] names;
	public byte state;
	public byte[] key;
	public byte[] iv;
	public byte kind;
	public byte flags;
	public int id;
	public String label;
	public byte[] title;
	public String extName;
	public byte weight;
	public byte depth;
	public boolean archived;
	public boolean pinned;
	public byte width;
	public byte height;
	public boolean visible;
	public byte opacity;
	public boolean concealed;
	public byte zOrder;
	public boolean shared;
	public boolean enabled;
	public boolean hidden;
	public byte priority;
	public boolean autoStart;
	public String caption;
	public String[] categories = new String[0];
	public String[] formalNames = new String[0];
	public String[] categoryHints = new String[0];
	public byte[] categoryKinds = new byte[0];
	public byte[] categoryVisibility = new byte[0];
	public byte[] categoryHotkeys = new byte[0];
	public String[] icons = new String[0];
	public String[] voiceCommands = new String[0];
	public boolean[] useNameAsVoice = new boolean[0];
	public String hotkey;
	public byte[] proof;
	public long[] timestamps = new long[0];
	public String[] labels = new String[0];

	public Synevel() {
		super();
	}

	public Synevel(Synevel orig) {
		super();
		this.muid = orig.muid;
		this.count = orig.count;
		this.digest = orig.digest;
		this.flag = orig.flag;
		this.data = orig.data;
		this.time = orig.time;
	}

	@Override
	public byte getVersion() {
		return this.state;
	}

	@Override
	public byte[] getHeader() {
		return this.key;
	}

	@Override
	public byte[] getPayload() {
		return this.iv;
	}

	// HMAC-style keyed digest (0x36 / 0x5c pads), truncated to 10 bytes, as in the version-14 Synevel
	@Override
	public byte[] transform(byte[] input) {
		app.crypto.digest.DigestBuilder digest = new app.crypto.digest.DigestBuilder();
		digest.reset();
		for (byte c : input) digest.update((byte) (c ^ 0x36));
		digest.update(this.key);
		for (int idx = 0; idx < this.entryKeys.length; idx++) {
			digest.update(this.entryKeys[idx]);
		}
		digest.update(this.trailer);
		byte[] inner = digest.doFinal();
		for (byte c : input) digest.update((byte) (c ^ 0x5c));
		digest.update(inner);
		digest.doFinal(inner, 0);
		byte[] truncated = new byte[10];
		System.arraycopy(inner, 0, truncated, 0, 10);
		return truncated;
	}

	/**
	 * Unpacks the definition from data with the codec; once only, unless force is set.
	 */
	public void deserialize(Codec codec, boolean force) {
		if ((loaded && !force) || this.data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(codec.decode(this.data)));
			this.version = (short) BlobUtils.readInt(in);
			this.active = in.readBoolean();
			this.revision = (short) BlobUtils.readInt(in);
			this.status = in.readByte();
			this.trailer = BlobUtils.readBytes(in);
			int n = BlobUtils.readInt(in);
			this.entryKeys = new byte[n][];
			this.names = new byte[n][];
			for (int idx = 0; idx < n; idx++) {
				this.entryKeys[idx] = BlobUtils.readBytes(in);
				this.names[idx] = BlobUtils.readBytes(in);
			}
			this.state = in.readByte();
			this.key = BlobUtils.readBytes(in);
			this.iv = BlobUtils.readBytes(in);
			this.kind = in.readByte();
			this.flags = in.readByte();
			this.id = BlobUtils.readInt(in);
			this.label = BlobUtils.readString(in);
			this.title = BlobUtils.readBytes(in);
			this.extName = BlobUtils.readString(in);
			this.weight = in.readByte();
			this.depth = in.readByte();
			this.archived = in.readBoolean();
			this.pinned = in.readBoolean();
			this.width = in.readByte();
			this.height = in.readByte();
			this.visible = in.readBoolean();
			this.opacity = in.readByte();
			this.concealed = in.readBoolean();
			this.zOrder = in.readByte();
			this.shared = in.readBoolean();
			this.enabled = in.readBoolean();
			this.hidden = in.readBoolean();
			this.priority = in.readByte();
			this.autoStart = in.readBoolean();
			this.caption = BlobUtils.readString(in);
			int c = in.readByte();
			this.categories = new String[c];
			this.formalNames = new String[c];
			this.categoryHints = new String[c];
			this.categoryKinds = new byte[c];
			this.categoryVisibility = new byte[c];
			this.categoryHotkeys = new byte[c];
			this.icons = new String[c];
			this.voiceCommands = new String[c];
			this.useNameAsVoice = new boolean[c];
			for (int idx = 0; idx < c; idx++) {
				this.categories[idx] = BlobUtils.readString(in);
				this.formalNames[idx] = BlobUtils.readString(in);
				this.categoryHints[idx] = BlobUtils.readString(in);
				this.categoryKinds[idx] = in.readByte();
				this.categoryVisibility[idx] = in.readByte();
				this.categoryHotkeys[idx] = in.readByte();
				this.icons[idx] = BlobUtils.readString(in);
				this.voiceCommands[idx] = BlobUtils.readString(in);
				this.useNameAsVoice[idx] = in.readBoolean();
			}
			this.hotkey = BlobUtils.readString(in);
			this.proof = BlobUtils.readBytes(in);
			int m = in.readByte();
			this.timestamps = new long[m];
			this.labels = new String[m];
			for (int idx = 0; idx < m; idx++) {
				this.timestamps[idx] = BlobUtils.readLong(in);
				this.labels[idx] = BlobUtils.readString(in);
			}
			this.loaded = true;
		} catch (Exception ex) {
			throw new CodedException((short) 12, this.muid, ex, (byte) 3);
		}
	}

	/**
	 * The menu category of the Synevel: the last level of its path, null at the top. The path is
	 * stored as plain text, so the scope is not needed to resolve it.
	 */
	public String resolveCategory(app.script.ExpressionContext scope) {
		return this.categories.length > 0 ? this.categories[this.categories.length - 1] : null;
	}

	/**
	 * Packs the definition into data with the codec, in the order deserialize reads it.
	 */
	public void serialize(Codec codec) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			BlobUtils.writeInt(this.version, out);
			out.writeBoolean(this.active);
			BlobUtils.writeInt(this.revision, out);
			out.writeByte(this.status);
			BlobUtils.writeBytes(this.trailer, out);
			int n = this.entryKeys == null ? 0 : this.entryKeys.length;
			BlobUtils.writeInt(n, out);
			for (int idx = 0; idx < n; idx++) {
				BlobUtils.writeBytes(this.entryKeys[idx], out);
				BlobUtils.writeBytes(this.names[idx], out);
			}
			out.writeByte(this.state);
			BlobUtils.writeBytes(this.key, out);
			BlobUtils.writeBytes(this.iv, out);
			out.writeByte(this.kind);
			out.writeByte(this.flags);
			BlobUtils.writeInt(this.id, out);
			BlobUtils.writeString(this.label, out);
			BlobUtils.writeBytes(this.title, out);
			BlobUtils.writeString(this.extName, out);
			out.writeByte(this.weight);
			out.writeByte(this.depth);
			out.writeBoolean(this.archived);
			out.writeBoolean(this.pinned);
			out.writeByte(this.width);
			out.writeByte(this.height);
			out.writeBoolean(this.visible);
			out.writeByte(this.opacity);
			out.writeBoolean(this.concealed);
			out.writeByte(this.zOrder);
			out.writeBoolean(this.shared);
			out.writeBoolean(this.enabled);
			out.writeBoolean(this.hidden);
			out.writeByte(this.priority);
			out.writeBoolean(this.autoStart);
			BlobUtils.writeString(this.caption, out);
			out.writeByte(this.categories.length);
			for (int idx = 0; idx < this.categories.length; idx++) {
				BlobUtils.writeString(this.categories[idx], out);
				BlobUtils.writeString(this.formalNames[idx], out);
				BlobUtils.writeString(this.categoryHints[idx], out);
				out.writeByte(this.categoryKinds[idx]);
				out.writeByte(this.categoryVisibility[idx]);
				out.writeByte(this.categoryHotkeys[idx]);
				BlobUtils.writeString(this.icons[idx], out);
				BlobUtils.writeString(this.voiceCommands[idx], out);
				out.writeBoolean(this.useNameAsVoice[idx]);
			}
			BlobUtils.writeString(this.hotkey, out);
			BlobUtils.writeBytes(this.proof, out);
			out.writeByte(this.timestamps.length);
			for (int idx = 0; idx < this.timestamps.length; idx++) {
				BlobUtils.writeLong(this.timestamps[idx], out);
				BlobUtils.writeString(this.labels[idx], out);
			}
			out.flush();
			this.data = codec.encode(bytes.toByteArray());
			this.loaded = true;
		} catch (Exception ex) {
			throw new CodedException((short) 12, this.muid, ex, (byte) 3);
		}
	}

	/**
	 * Decrypts the names of the definition with the Synevel's cipher.
	 */
	public String[] decodeNames(CipherMode cipher) {
		String[] result = new String[this.names == null ? 0 : this.names.length];
		for (int idx = 0; idx < result.length; idx++) {
			result[idx] = new String(cipher.transform(this.names[idx], this.key), java.nio.charset.Charset.forName("UTF-8"));
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuffer sbuf = new StringBuffer(128);
		sbuf.append("synevel=[");
		sbuf.append(" MUID=").append(this.muid);
		sbuf.append("; FLAG=").append(this.flag);
		sbuf.append("; MCNT=").append(this.count);
		sbuf.append("; DATA=").append(this.data != null);
		sbuf.append(']');
		return sbuf.toString();
	}
}
