package app.crypto.algorithm;

import org.bouncycastle.crypto.engines.SerpentEngine;

/**
 * Encryption version 4: Serpent, 16-byte blocks, 128-bit key. The tree fixes only that versions 1 to 5 are block ciphers run
 * in output feedback; this choice of standard ciphers is ours.
 */
public class BlockAlgorithm4 extends BlockAlgorithm {
  public BlockAlgorithm4() {
    super(new SerpentEngine(), 16);
  }
}
