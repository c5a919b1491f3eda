/*
 * Holds one validation read from a DataInput stream: a position, raw condition and expression
 * bytes, a decrypted text, a type byte and a back-allowed flag. The position is read first because
 * the text's decryption key is derived from it, and compareTo orders validations by position.
 */
package survey.model.item;

import app.crypto.mode.CipherMode;
import app.io.BlobUtils;
import app.list.sort.Orderable;
import app.util.ByteUtils;
import app.util.text.buffer.BufferUtils;

import java.io.DataInput;

/**
 * <p>
 * A validation with a condition, an expression,
 * a text and a type.
 * </p>
 */
public class Validation implements Orderable   {

	
	
/** * * * * * Declarations * * * * * */
	
	public short position;
	public byte[] condition;
	
	public byte[] expression;
	
	/** The validation text */
	public String text;

	public byte type;
	
	public boolean backAllowed;
	
	
	
	
/** * * * * * Implementation * * * * * */
	public Validation ()  {
		super();
	}
	
	
	
	@Override
	public int compareTo (Object other)  {
		// Null or a non-validation compares as 0; otherwise the position difference means lower
		// positions sort first.
		return  other == null  ||  !(other instanceof Validation)?  0
				:  this.position - ((Validation) other).position;
	}
	
	
	
	public Validation (
			final DataInput  in,
			final CipherMode cipher,
			final byte[] key)  throws  Exception  {
		this();
		this.backAllowed = false;
		this.position = (short) BlobUtils
				.readInt(in);
		// key of the text: key followed by 'V' and the position
		final byte[] mkey = ByteUtils
				.concat(
						key,
						new byte[] {
								0x56,
								(byte) (this.position >> 8),
								(byte) (this.position >> 0)});
		this.condition = BlobUtils.readBytes(in);
		this.expression = BlobUtils.readBytes(in);
		// Only the text is decrypted; the condition and expression stay as read.
		this.text = cipher
				.decrypt(BlobUtils.readBytes(in), mkey);
		this.type= in.readByte();
		// Reads one byte, and any nonzero value means true.
		this.backAllowed = in.readBoolean();
	}
	
	
	
	@Override
	public String toString ()  {
		final StringBuffer out = new StringBuffer();
		out
				.append("validation=[ COND=");
			BufferUtils
					.appendBytes(this.condition, out, "; TEXT=");
		    out
					.append(this.text)
				.append("; TYPE=")
					.append(this.type)
				.append("; POS=")
					.append(this.position)
				.append("; BACK=")
					.append(this.backAllowed)
				.append(']');
		return  out.toString();
	}
}
