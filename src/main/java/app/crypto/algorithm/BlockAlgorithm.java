package app.crypto.algorithm;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * A block cipher (encrypt direction only, as output feedback needs) keyed with getKeyLength()
 * bytes. The engines are Bouncy Castle's.
 */
public abstract class BlockAlgorithm {

  public final BlockCipher engine;
  public final int keyLength;
  public byte[] key;

  protected BlockAlgorithm(BlockCipher engine, int keyLength) {
    this.engine = engine;
    this.keyLength = keyLength;
  }

  public void init(byte[] key) {
    this.key = key;
    engine.init(true, new KeyParameter(key));
  }

  public void restart() {
    engine.reset();
  }

  public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
    return engine.processBlock(in, inOff, out, outOff);
  }

  public int getBlockSize() {
    return engine.getBlockSize();
  }

  public int getKeyLength() {
    return keyLength;
  }

  public int getKeySize() {
    return keyLength;
  }
}
