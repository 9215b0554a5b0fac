package com.d2.io.ssl.records;

public class SSLErrorRecord extends SSLRecord
{
  int mError;
  
  /**
   * Only the low 16 bits of the error code are sent.
   */
  public SSLErrorRecord(int pError)
  {
    mError = pError;
    
    // message type 0 followed by the two byte error code
    mPayLoad = new byte[3];
    mPayLoad[0]=0;
    mPayLoad[1] = (byte)((mError>>8)&0xFF);
    mPayLoad[2] = (byte)((mError>>0)&0xFF);
  }

  public String toString()
  {
    return "Error : "+mError;
  }
}
