/*
 * Declares a byte transformer that exposes a header, a payload, a one-byte version and a mapping
 * from input bytes to output bytes.
 */
package app.cache.store.index;

public interface ByteCodec {

	public byte[] getHeader();

	public byte[] getPayload();

	public byte[] transform(byte[] inBytes);

	public byte getVersion();
}
