package app.dns.reply;

import app.crypto.digest.DigestBuilder;
import app.crypto.mode.CipherMode;
import app.util.ByteUtils;

/**
 * One answer of a stored reply: the answer id (ASID), the seed of its key chain, the encrypted
 * client key and value, the answer's type and a check value (MAC) over the encrypted value. The key
 * chain is built as the definition's answers build theirs ({'A', seed}), with the same sub keys:
 * 3 for the client key, 0 for the value.
 */
public class ReplyItem {

	public short asid;
	public short seed;
	public byte[] key;
	public byte type;
	public byte[] text;
	public byte[] mac;

	public ReplyItem() {
		super();
	}

	/**
	 * @param answer the answer of the definition
	 * @param clientKey the client key of the given answer
	 * @param text its text value
	 * @param bytes its binary value, which replaces the text when not empty
	 * @param cipher the reply's cipher
	 * @param keyMaterial the key of the reply's question
	 */
	public ReplyItem(Answer answer, String clientKey, String text, byte[] bytes, CipherMode cipher, byte[] keyMaterial) {
		super();
		this.asid = answer.answerId;
		this.seed = answer.position;
		this.type = answer.attributeType;
		byte[] keyChain = ByteUtils.deriveKey(keyMaterial, new byte[] {'A', (byte) (seed >> 8), (byte) seed});
		this.key = cipher.transform(toBytes(clientKey), ByteUtils.deriveSubKey(keyChain, (byte) 3));
		this.text = cipher.transform(bytes != null && bytes.length > 0 ? bytes : toBytes(text), ByteUtils.deriveSubKey(keyChain, (byte) 0));
		this.mac = checkValue(keyChain, this.text);
	}

	/**
	 * The answer that this item stores, as the screen takes it back: the client key and value are
	 * transformed back with the key chain that the constructor made them with.
	 */
	public synevel.state.AnswerKey toAnswerKey(CipherMode cipher, byte[] keyMaterial) {
		byte[] keyChain = ByteUtils.deriveKey(keyMaterial, new byte[] {'A', (byte) (seed >> 8), (byte) seed});
		return new synevel.state.AnswerKey(asid, cipher.encodeToString(key, ByteUtils.deriveSubKey(keyChain, (byte) 3)),
			cipher.encodeToString(text, ByteUtils.deriveSubKey(keyChain, (byte) 0)), null);
	}

	public static byte[] toBytes(String value) {
		return value == null ? new byte[0] : value.getBytes(java.nio.charset.Charset.forName("UTF-8"));
	}

	/** HMAC-style keyed digest (0x36 / 0x5c pads) of the value, truncated to 10 bytes. */
	public static byte[] checkValue(byte[] keyChain, byte[] value) {
		DigestBuilder digest = new DigestBuilder();
		digest.reset();
		for (byte c : keyChain) digest.update((byte) (c ^ 0x36));
		digest.update(value);
		byte[] inner = digest.doFinal();
		for (byte c : keyChain) digest.update((byte) (c ^ 0x5c));
		digest.update(inner);
		digest.doFinal(inner, 0);
		byte[] mac = new byte[10];
		System.arraycopy(inner, 0, mac, 0, 10);
		return mac;
	}
}
