package app.crypto.algorithm;

import org.bouncycastle.crypto.engines.TwofishEngine;

/**
 * Encryption version 3: Twofish, 16-byte blocks, 128-bit key. The tree fixes only that versions 1 to 5 are block ciphers run
 * in output feedback; this choice of standard ciphers is ours.
 */
public class BlockAlgorithm3 extends BlockAlgorithm {
  public BlockAlgorithm3() {
    super(new TwofishEngine(), 16);
  }
}
