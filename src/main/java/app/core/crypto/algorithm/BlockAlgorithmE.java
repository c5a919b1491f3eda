package app.core.crypto.algorithm;

import app.crypto.algorithm.BlockAlgorithm5;

/** Encryption version 5 under the name the storage migration uses; the cipher is BlockAlgorithm5's. */
public class BlockAlgorithmE extends BlockAlgorithm5 {
}
