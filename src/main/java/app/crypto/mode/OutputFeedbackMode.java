package app.crypto.mode;

import app.crypto.algorithm.BlockAlgorithm;
import app.crypto.engine.BlockBuffer;

/**
 * XORs the data with a keystream made by repeatedly encrypting
 * the register and feeding each encrypted block back as the next register.
 */
public class OutputFeedbackMode extends CipherMode {
  public final BlockAlgorithm cipher;
  public final int blockSize;
  public final BlockBuffer blockBuffer; 

  /**
   * These are per instance and overwritten by every transform call; they are swapped after each
   * block.
   */
  public byte[] register;
  public byte[] scratch;

  public OutputFeedbackMode(BlockAlgorithm cipher, byte[] iv) {
    super(iv);

    this.cipher = cipher;
    cipher.init(iv);
    blockSize = cipher.getBlockSize();
    blockBuffer = new BlockBuffer(blockSize);

    register = new byte[blockSize];
    scratch = new byte[blockSize];
  }
  
  @Override
  public byte[] transform(byte[] source, byte[] k) throws IllegalArgumentException {
    if(source==null)
      return null;

    int datalen = source.length;
    byte[] resp = new byte[datalen];

    blockBuffer.update(k);
    // The key is passed through the buffer twice; the second result seeds the register and must be
    // exactly blockSize long.
    byte[] k2 = blockBuffer.digest();

    blockBuffer.update(k2);
    byte[] seed = blockBuffer.digest();

    if((seed.length!=blockSize) || (source.length!=datalen)) {
        throw new IllegalArgumentException();
    }
    
    // Cycle through OFB mode to form keystream
    System.arraycopy(seed, 0, register, 0, blockSize);
    int pos = 0;
    
    cipher.restart();
    for(int bytes = 0; bytes<datalen;) {
    	   // encrypt the current register
        cipher.processBlock(register, 0, scratch, 0);
  	  
    	 // xor in message to encipher
    	for(int i=0; i<blockSize && pos<datalen; ++i) {
           // The mask widens the byte without sign; the low 8 bits are unchanged. XOR makes
           // transform its own inverse.
           resp[pos] = (byte)((source[pos]&0x00FF) ^ scratch[i]);
    	   ++pos;
    		}

	// rotate registers
        byte[] t = register;
        // The encrypted block becomes the next register, and the old register array is reused as
        // scratch.
        register = scratch;
        scratch = t;
	
	// This counts whole blocks, so the last one may be partly used. With datalen 20 and blockSize
	// 16, that is two cipher calls, of which only 4 bytes of the second are used.
	bytes += blockSize;
    }

    return resp;
  }

  @Override
  public boolean isPassthrough() {
    return false;
  }
}
