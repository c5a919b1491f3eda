/*
 * Pairs a name with a byte value built from an object.
 */
package app.dns.reply;

import app.io.BlobUtils;
import app.storage.codec.Codec;
import image.header.StringUtils2;

public class VariableRecord {

	public String name;

	public byte[] value;
	
	/**
	 * BlobUtils.toBytes produces the bytes; with compress set, they also pass through
	 * codec.encode.
	 */
	public void setValue(Object value, Codec codec, boolean compress) {
		if (compress) {
			this.value = codec.encode(BlobUtils.toBytes(value));
		} else {
			this.value = BlobUtils.toBytes(value);
		}
	}

	
	@Override
	public String toString() {
		// Shows StringUtils2.byteArrayLengthString of value instead of its bytes.
		return new StringBuffer().append("melvar=[").append(" VNAM=").append(name).append("; VVAL=").append(StringUtils2.byteArrayLengthString(value)).append(']').toString();
	}
	
	public VariableRecord(String name, byte[] value) {
		super();
		this.name = name;
		this.value = value;
	}
	
	public VariableRecord() {
		super();
	}
	
	
}
