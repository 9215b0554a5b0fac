/*
 * Builds and parses the server finished record, which is type byte 6 followed by the session id.
 * The session constructor encodes the id, and the byte constructor copies every byte after the
 * type byte back out.
 */
package com.d2.io.ssl.records;

import com.d2.io.ssl.SSLContext;
import com.d2.io.ssl.SSLException;
import com.d2.io.ssl.SSLL;
import com.d2.io.ssl.SSLSession;

import java.io.ByteArrayOutputStream;

public class SSLServerFinishedRecord extends SSLRecord
{
  private byte[]            mSessionId;

  public SSLServerFinishedRecord(byte[] pPayLoad)
  {
    super(pPayLoad);
    try
    {
      int idx = 1;
      
      // A 17-byte payload gives a 16-byte id. An empty payload makes the size negative, and that
      // failure is rethrown as an SSLException.
      mSessionId = new byte[pPayLoad.length-idx];
      System.arraycopy(pPayLoad,idx,mSessionId,0,pPayLoad.length-idx);
      
      SSLL.lm("SSLServerFinishedRecord : "+toString());
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw new SSLException(SSLException.SERVER_HELLO_INITIALIZATION_ERROR,ex);
    }
  }
  
  public SSLServerFinishedRecord(SSLSession pSSLSession)
  {
    ByteArrayOutputStream   out = new ByteArrayOutputStream();
    
    try
    {
      // The id is read inside the try, so any failure while fetching or writing it surfaces as an
      // SSLException.
      mSessionId          = pSSLSession.getSessionId();
      
      // ServerFinished
      
      out.write(6);
      
      // SessionId
      
      out.write(mSessionId);
  
   
      
      // Create Payload
      
      mPayLoad = out.toByteArray();
      
      out.close();
      
      SSLL.lh("SSLServerFinishedRecord : "+toString());
      
    }
    catch (Exception ex)
    {
      throw new SSLException(SSLException.SERVER_FINISHED_INITIALIZATION_ERROR,ex);
    }
  }
  
  public byte[] getSessionId(){return mSessionId;}
  
  public String toString()
  {
    String S = "\n SessionId : "+SSLContext.getHexString(mSessionId);
    
    return S; 
  }
  
}
