/*
 * Identity cipher mode with null key and MAC key: transform returns its input unchanged.
 */
package app.crypto.mode;

public class NullCipherMode extends CipherMode {
  public NullCipherMode() {
    super(null);
  }

  @Override
  public boolean isPassthrough() {
    return true;
  }

  @Override
  public byte[] transform(byte[] source, byte[] k) throws IllegalArgumentException {
    return source;
  }
}
