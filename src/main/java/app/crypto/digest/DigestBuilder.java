package app.crypto.digest;

import app.crypto.engine.BlockCipher;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The 160-bit digest (SHA-1) behind the app's HMAC-style check values (0x36/0x5c pads, callers
 * truncate to 10 bytes). updateByte/updateBytes/digestInto/finish/start are the names some
 * callers use for update/doFinal/reset.
 */
public class DigestBuilder extends BlockCipher {

  public final MessageDigest sha;

  public DigestBuilder() {
    try {
      this.sha = MessageDigest.getInstance("SHA-1");
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void update(byte[] in, int off, int len) {
    sha.update(in, off, len);
  }

  @Override
  public void update(byte in) {
    sha.update(in);
  }

  @Override
  public int doFinal(byte[] out, int off) {
    byte[] result = sha.digest();
    System.arraycopy(result, 0, out, off, result.length);
    return result.length;
  }

  @Override
  public void reset() {
    sha.reset();
  }

  @Override
  public int getOutputSize() {
    return 20;
  }

  public void start() {
    reset();
  }

  public void updateByte(byte in) {
    update(in);
  }

  public void updateBytes(byte[] in) {
    update(in);
  }

  public int digestInto(byte[] out, int off) {
    return doFinal(out, off);
  }

  public int finish(byte[] out, int off) {
    return doFinal(out, off);
  }
}
