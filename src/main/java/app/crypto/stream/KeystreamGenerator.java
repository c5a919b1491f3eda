package app.crypto.stream;

import app.util.ByteUtils;
import app.crypto.engine.BlockCipher;
import app.crypto.engine.CipherEngine;
import app.crypto.engine.NonceSource;

public class KeystreamGenerator extends KeystreamBase {
  /**
   * Derives len bytes from the salt: each round feeds the salt bytes
   * (and, after the first round, the previous output block) through
   * the engine and appends the resulting block.
   */
  public static byte[] keystream(long salt, int len) {
    // Any failure, including NegativeArraySizeException for a negative len, surfaces as a
    // RuntimeException that carries only the original's toString text.
    try {
      byte[] input = new byte[8];
      ByteUtils.putLong(salt, input, 0);
      NonceSource ns = new NonceSource();
      BlockCipher e = new CipherEngine(ns, 1000, null); 
      int alignment = e.getOutputSize();
      byte[] buf = new byte[alignment]; 
      byte[] resp = new byte[len]; 

      int pos = 0;
      int rem = len; 

      e.reset(); 
      for(;;) { 
	// feed the salt bytes
	e.update(input, 0, input.length);
	
	// write one output block into buf
	e.doFinal(buf, 0); 

	// copy into response buffer
	int sz = rem>alignment ? alignment : rem;
	// sz clamps the final block; with len 20 and an output size of 16, round one copies 16 bytes
	// and round two copies 4. A len of 0 still runs one round and copies nothing.
	System.arraycopy(buf, 0, resp, pos, sz);
	pos += sz;
	rem -= sz;
	if(rem<=0)
	  break;

	// reset and feed back the last output block
	e.reset();
	// Later rounds feed the previous block and then the salt, so every block depends on all
	// earlier ones.
	e.update(buf, 0, alignment);
      }

      return resp;
    } catch(Exception e) {
      throw new RuntimeException(e.toString());
    }
  }

}
