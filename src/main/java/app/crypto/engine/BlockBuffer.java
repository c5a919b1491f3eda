package app.crypto.engine;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Folds any number of key bytes into one block of the given size: the SHA-256 of the input, and
 * while that is shorter than the block, SHA-256 of all output so far appended; the block is the
 * first size bytes.
 */
public class BlockBuffer extends BlockCipher {

  public final int size;
  public final ByteArrayOutputStream data = new ByteArrayOutputStream();

  public BlockBuffer(int size) {
    this.size = size;
  }

  @Override
  public void update(byte[] in, int off, int len) {
    data.write(in, off, len);
  }

  @Override
  public int doFinal(byte[] out, int off) {
    try {
      MessageDigest sha = MessageDigest.getInstance("SHA-256");
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      result.write(sha.digest(data.toByteArray()));
      while (result.size() < size) {
        result.write(sha.digest(result.toByteArray()));
      }
      System.arraycopy(result.toByteArray(), 0, out, off, size);
      reset();
      return size;
    } catch (NoSuchAlgorithmException | java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void reset() {
    data.reset();
  }

  @Override
  public int getOutputSize() {
    return size;
  }
}
