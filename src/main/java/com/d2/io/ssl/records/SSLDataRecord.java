/*
 * Holds an unparsed payload, and toString decodes it with the default charset.
 */
package com.d2.io.ssl.records;

public class SSLDataRecord extends SSLRecord
{
  public SSLDataRecord(byte[] pPayLoad)
  {
    super(pPayLoad);
  }
  
  public String toString()
  {
    return new String(mPayLoad);
  }
}
