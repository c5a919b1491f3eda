package app.core.crypto.algorithm;

import app.crypto.algorithm.BlockAlgorithm3;

/** Encryption version 3 under the name the storage migration uses; the cipher is BlockAlgorithm3's. */
public class BlockAlgorithmC extends BlockAlgorithm3 {
}
