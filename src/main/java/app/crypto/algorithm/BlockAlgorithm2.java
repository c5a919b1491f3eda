package app.crypto.algorithm;

import org.bouncycastle.crypto.engines.BlowfishEngine;

/**
 * Encryption version 2: Blowfish, 8-byte blocks, 128-bit key. The tree fixes only that versions 1 to 5 are block ciphers run
 * in output feedback; this choice of standard ciphers is ours.
 */
public class BlockAlgorithm2 extends BlockAlgorithm {
  public BlockAlgorithm2() {
    super(new BlowfishEngine(), 16);
  }
}
