package app.storage.codec;

/**
 * This interface specifies a codec for record data.
 * Record data is encoded on its way to the store and decoded on its way back.
 */
public interface Codec {
	/**
	 * Codes the given decoded plain data to an encoded byte array. This method is
	 * called before writing a byte array to the store.
	 * @param decodedData the plain data.
	 * @return the encoded data.
	 */
	public abstract byte[] encode(byte[] decodedData);
	
	/**
	 * Decodes the given encoded data to a decoded plain byte array. This method is
	 * called after loading a byte array from the store.
	 * @param encodedData the data to be decoded.
	 * @return the decoded data.
	 */
	public abstract byte[] decode(byte[] encodedData);

	/**
	 * Returns the version number of this codec.
	 * @return the version number.
	 */
	public abstract int getVersion();

	
}
