/*
 * Base for all records: holds the payload and padding count, builds the length header and reads
 * big-endian 16-bit fields.
 */
package com.d2.io.ssl.records;

public abstract class SSLRecord
{
  protected byte[]    mPayLoad;
  
  protected int       mPadding = 0;
  
  public SSLRecord()
  {
    super();
  }
   
  public SSLRecord(byte[] pPayLoad)
  {
    mPayLoad = pPayLoad;
  }
  
  /**
   * With zero padding the header is two bytes with the top bit set, so a 300-byte payload gives
   * 0x81 0x2C. Otherwise a third byte carries the padding.
   */
  public byte[] getHeader()
  {
    byte[] b;
    
    if (mPadding != 0)
      b = new byte[3];
    else
      b = new byte[2];
    
    b[0] = (byte) (mPayLoad.length>>8);
    b[1] = (byte) (mPayLoad.length&0xFF);
    
    if (mPadding!=0)
      b[2] = (byte) mPadding;
    else
      b[0] = (byte) (b[0] | 0x80);

    return b;
  }
  
  public byte[] getPayLoad()
  {
    return mPayLoad;
  }
  
  public int getPadding()
  {
    return mPadding;
  }
  
  public static int unsignedByte(byte b)
  {
    return (b&0x80|b&0x7F);
  }

  private int p_getUnsignedByte(int pIdx)
  {
    if (mPayLoad[pIdx]>0)
      return mPayLoad[pIdx];
    else
      return unsignedByte(mPayLoad[pIdx]);
  }
  
  /**
   * Bytes 0x01 0x02 at pIdx give 258.
   */
  public int readInt(int pIdx)
  {
    return (p_getUnsignedByte(pIdx)<<8) | p_getUnsignedByte(pIdx+1);
  }


}
