package app.crypto.algorithm;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * Encryption version 1: AES, 16-byte blocks, 128-bit key. The tree fixes only that versions 1 to 5 are block ciphers run
 * in output feedback; this choice of standard ciphers is ours.
 */
public class BlockAlgorithm1 extends BlockAlgorithm {
  public BlockAlgorithm1() {
    super(AESEngine.newInstance(), 16);
  }
}
