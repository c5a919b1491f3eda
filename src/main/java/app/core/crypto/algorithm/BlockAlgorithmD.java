package app.core.crypto.algorithm;

import app.crypto.algorithm.BlockAlgorithm4;

/** Encryption version 4 under the name the storage migration uses; the cipher is BlockAlgorithm4's. */
public class BlockAlgorithmD extends BlockAlgorithm4 {
}
