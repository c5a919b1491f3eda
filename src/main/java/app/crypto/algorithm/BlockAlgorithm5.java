package app.crypto.algorithm;

import org.bouncycastle.crypto.engines.DESedeEngine;

/**
 * Encryption version 5: Triple DES (DESede), 8-byte blocks, 192-bit key. The tree fixes only that versions 1 to 5 are block ciphers run
 * in output feedback; this choice of standard ciphers is ours.
 */
public class BlockAlgorithm5 extends BlockAlgorithm {
  public BlockAlgorithm5() {
    super(new DESedeEngine(), 24);
  }
}
