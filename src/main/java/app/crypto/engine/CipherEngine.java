package app.crypto.engine;

import java.io.ByteArrayOutputStream;

/**
 * A keyed digest: HMAC (RFC 2104, pads 0x36/0x5c, 64-byte block) over the given digest and key,
 * applied rounds times, each round over the previous round's output. A null key is empty. The
 * output is one digest long (20 bytes for SHA-1).
 */
public class CipherEngine extends BlockCipher {

  public final BlockCipher digest;
  public final int rounds;
  public final byte[] key;
  public final ByteArrayOutputStream data = new ByteArrayOutputStream();

  public CipherEngine(BlockCipher digest, int rounds, byte[] key) {
    this.digest = digest;
    this.rounds = Math.max(1, rounds);
    byte[] k = key == null ? new byte[0] : key;
    if (k.length > 64) {
      digest.reset();
      digest.update(k);
      k = digest.doFinal();
    }
    this.key = new byte[64];
    System.arraycopy(k, 0, this.key, 0, k.length);
  }

  @Override
  public void update(byte[] in, int off, int len) {
    data.write(in, off, len);
  }

  @Override
  public int doFinal(byte[] out, int off) {
    byte[] result = data.toByteArray();
    for (int i = 0; i < rounds; i++) {
      result = mac(result);
    }
    System.arraycopy(result, 0, out, off, result.length);
    reset();
    return result.length;
  }

  public final byte[] mac(byte[] message) {
    digest.reset();
    for (byte b : key) {
      digest.update((byte) (b ^ 0x36));
    }
    digest.update(message);
    byte[] inner = digest.doFinal();
    for (byte b : key) {
      digest.update((byte) (b ^ 0x5c));
    }
    digest.update(inner);
    return digest.doFinal();
  }

  @Override
  public void reset() {
    data.reset();
  }

  @Override
  public int getOutputSize() {
    return digest.getOutputSize();
  }
}
