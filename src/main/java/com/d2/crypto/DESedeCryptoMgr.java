/*
 * Sets the algorithm to DESede and expands a long into the 24-byte key. The first eight bytes are
 * taken from shifted key bytes, and each later byte is XORed with the byte eight places earlier.
 */
package com.d2.crypto;

public class DESedeCryptoMgr extends CryptoMgr {

  public DESedeCryptoMgr() {
    mAlg = "DESede";
  }
  
  @Override
  public void init(long key)
  {
    byte[] b = new byte[24];
    
    b[0] = (byte)((key)&0xff);
    b[1] = (byte)((key>>8)&0xff);
    b[2] = (byte)((key>>16)&0xff);
    b[3] = (byte)((key>>24)&0xff);
    b[4] = (byte)((key>>32)&0xff);
    b[5] = (byte)((key>>40)&0xff);
    b[6] = (byte)((key>>48)&0xff);
    b[7] = (byte)((key>>52)&0xff);

    // derive the remaining key bytes from shifted key mixed with earlier bytes
    for (int i=8; i<b.length; i++)
    {
    	// The multiplication and % bind tighter than >>. For example, i=8 gives shift 32, so b[8]
    	// = low byte of key>>32 XOR b[0], while i=16 gives shift 0, so b[16] = low byte of key XOR
    	// b[8].
    	b[i] = (byte)((key>>(i*4)%64) ^ (b[i-8]));
    }
    
    init(b);
  }

}
