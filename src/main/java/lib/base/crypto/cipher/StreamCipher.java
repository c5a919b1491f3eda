package lib.base.crypto.cipher;

import app.crypto.algorithm.BlockAlgorithm1;

/**
 * The block cipher under the push channel's feedback keystream: AES with a 16-byte key, the same
 * cipher as encryption version 1.
 */
public class StreamCipher extends BlockAlgorithm1 {
}
