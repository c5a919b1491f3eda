package survey.model.item;

import app.crypto.mode.CipherMode;
import app.io.BlobUtils;
import app.list.sort.Orderable;
import app.util.ByteUtils;
import image.header.StringUtils2;

import java.io.DataInput;

/**
 * <p>
 * Predefined key/value pair assigned to a given answer.
 * </p>
 */
public class AnswerItem implements Orderable   {

	
	
	/** * * * * * Declarations * * * * * */
	
	public String key;
	
	public String value;
	
	
	/** Whether sorting compares keys instead of values */
	public boolean useKey;
	
	
	
	
	
	
	/** * * * * * Implementation * * * * * */
	public AnswerItem ()  {
		super();
	}
	
	
	
	/**
	 * <p>
	 * Reads and decrypts key and value from the stream.
	 */
	public AnswerItem (final DataInput in, final CipherMode cipher, byte[] cache)  throws Exception  {
		this();
		
		// Key and value use derivation indexes 13 and 14 of the answer's key, apart from the
		// indexes the Answer uses for its own fields.
		this.key = cipher
				.decrypt(BlobUtils.readBytes(in), ByteUtils
						.deriveKey(cache, (byte) 13));
		// Only the value is normalized, so sorting by value compares normalized text while sorting
		// by key compares the raw text.
		this.value = StringUtils2.normalize(cipher
				.decrypt(BlobUtils.readBytes(in), ByteUtils
						.deriveKey(cache, (byte) 14)));
	}
	
	
	
	/**
	 * Compares keys when useKey is set, otherwise values. Null or a non-AnswerItem compares as
	 * equal.
	 */
	@Override
	public int compareTo (final Object other)  {
		return  other == null  ||  !(other instanceof AnswerItem)?  0
				:  this.useKey?  StringUtils2.compare(this.key, ((AnswerItem) other).key)
				:  StringUtils2.compare(this.value, ((AnswerItem) other).value);
	}
	
	
	
	@Override
	public String toString ()  {
		final StringBuffer out = new StringBuffer();
		out
				.append("answerItem=[ KEY=")
					.append(this.key)
				.append("; VAL=")
					.append(this.value)
				.append(']');
		return  out.toString();
	}
}
