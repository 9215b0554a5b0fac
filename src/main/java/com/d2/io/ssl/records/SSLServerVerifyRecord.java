/*
 * Builds and parses the server verify record, which is type byte 5 followed by the session's
 * challenge. The session constructor encodes the challenge, and the byte constructor copies every
 * byte after the type byte back into it.
 */
package com.d2.io.ssl.records;

import com.d2.io.ssl.SSLContext;
import com.d2.io.ssl.SSLException;
import com.d2.io.ssl.SSLL;
import com.d2.io.ssl.SSLSession;

import java.io.ByteArrayOutputStream;

public class SSLServerVerifyRecord extends SSLRecord
{

  private byte[]            mChallenge;

  public SSLServerVerifyRecord(byte[] pPayLoad)
  {
    super(pPayLoad);
    try
    {
      int idx = 1;
      
      // The challenge is the whole remainder, so a 17-byte payload gives 16 challenge bytes. An
      // empty payload fails and is rethrown as an SSLException.
      mChallenge = new byte[pPayLoad.length-idx];
      System.arraycopy(pPayLoad,idx,mChallenge,0,pPayLoad.length-idx);
      
      SSLL.lm("SSLServerVerifyRecord : "+toString());
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw new SSLException(SSLException.SERVER_HELLO_INITIALIZATION_ERROR,ex);
    }
  }
  
  public SSLServerVerifyRecord(SSLSession pSSLSession)
  {
    ByteArrayOutputStream   out = new ByteArrayOutputStream();
    
    try
    {
      // The session's challenge is echoed unchanged after the type byte.
      mChallenge          = pSSLSession.getChallenge();
      
      // ServerVerify
      
      out.write(5);
      
      // Challenge
      
      out.write(mChallenge);

      // Create Payload
      
      mPayLoad = out.toByteArray();
      
      out.close();
      
      SSLL.lh("SSLServerVerifyRecord : "+toString());
      
    }
    catch (Exception ex)
    {
      throw new SSLException(SSLException.SERVER_VERIFY_INITIALIZATION_ERROR,ex);
    }
  }
  
  public byte[] getChallenge(){return mChallenge;}
  
  public String toString()
  {
    String S = "\n SessionId : "+SSLContext.getHexString(mChallenge);
    
    return S; 
  }
  
}
