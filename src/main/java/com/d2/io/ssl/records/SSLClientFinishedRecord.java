/*
 * Builds and parses the client finished record, which is type byte 3 followed by the session's
 * connection id. The session constructor encodes the id. The byte constructor takes a payload that
 * the record factory has split off and copies the id back out.
 */
package com.d2.io.ssl.records;

import com.d2.io.ssl.SSLContext;
import com.d2.io.ssl.SSLException;
import com.d2.io.ssl.SSLL;
import com.d2.io.ssl.SSLSession;

import java.io.ByteArrayOutputStream;

public class SSLClientFinishedRecord extends SSLRecord
{
  byte[] mConnectionId;
  
  public SSLClientFinishedRecord(SSLSession cSession)
  {
    mConnectionId = cSession.getConnectionId();
    try
    {
      // prepare the record here..
      
      ByteArrayOutputStream   bo = new ByteArrayOutputStream();
      
      // message type: client finished
      bo.write(3);
      bo.write(mConnectionId);
      
      mPayLoad = bo.toByteArray();
      
      bo.close();
    }
    catch (Exception ex)
    {
      throw new SSLException(SSLException.CLIENT_MASTER_KEY_INITIALIZATION_ERROR,ex);
    }
    
    SSLL.lm("SSLClientFinishedRecord : "+toString());
  }

  public SSLClientFinishedRecord(byte[] pPayLoad)
  {
    super(pPayLoad);
    
    // All bytes after the type byte form the id, so a 17-byte payload gives a 16-byte id.
    mConnectionId = new byte[pPayLoad.length-1];
    System.arraycopy(pPayLoad, 1, mConnectionId, 0, pPayLoad.length-1);
    
    SSLL.lm("SSLClientFinishedRecord : "+toString());
  }
  
  public byte[] getConnectionId()
  {
    return mConnectionId;
  }
  
  public String toString()
  {
    String S = "\n ConnectionId : "+SSLContext.getHexString(mConnectionId);
    
    return S;
  }
  
}
