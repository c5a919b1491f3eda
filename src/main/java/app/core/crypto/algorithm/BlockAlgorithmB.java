package app.core.crypto.algorithm;

import app.crypto.algorithm.BlockAlgorithm2;

/** Encryption version 2 under the name the storage migration uses; the cipher is BlockAlgorithm2's. */
public class BlockAlgorithmB extends BlockAlgorithm2 {
}
