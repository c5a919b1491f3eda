package app.core.crypto.algorithm;

import app.crypto.algorithm.BlockAlgorithm1;

/** Encryption version 1 under the name the storage migration uses; the cipher is BlockAlgorithm1's. */
public class BlockAlgorithmA extends BlockAlgorithm1 {
}
