package app.crypto.engine;

/**
 * A digest-like engine: bytes go in with update, a fixed-size result comes out with doFinal or
 * digest, after which the engine is reset. DigestBuilder (SHA-1), CipherEngine (keyed, HMAC-style)
 * and BlockBuffer (key folding to a block) are its kinds.
 */
public abstract class BlockCipher {

  public abstract void update(byte[] in, int off, int len);

  /** Writes getOutputSize() bytes at off, resets, and returns the count. */
  public abstract int doFinal(byte[] out, int off);

  public abstract void reset();

  public abstract int getOutputSize();

  public int getMacSize() {
    return getOutputSize();
  }

  public int getBlockSize() {
    return getOutputSize();
  }

  public void update(byte in) {
    update(new byte[] {in}, 0, 1);
  }

  public void update(byte[] in) {
    update(in, 0, in.length);
  }

  public byte[] doFinal() {
    byte[] out = new byte[getOutputSize()];
    doFinal(out, 0);
    return out;
  }

  public byte[] digest() {
    return doFinal();
  }
}
