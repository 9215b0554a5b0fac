package com.d2.io.ssl.records;

import com.d2.io.ssl.SSLCipher;
import com.d2.io.ssl.SSLContext;
import com.d2.io.ssl.SSLException;
import com.d2.io.ssl.SSLL;
import com.d2.io.ssl.SSLSession;

import java.io.ByteArrayOutputStream;

/**
 * Client hello layout: type 1, a two-byte version, three two-byte lengths (cipher specs, session
 * id, challenge), then the cipher specs, session id and challenge bodies in that order.
 */
public class SSLClientHelloRecord extends SSLRecord
{
  int      mVersion;
  SSLCipher mCiphers[];
  byte[]   mSessionId;
  byte[]   mChallenge;

  public SSLClientHelloRecord(byte[] pPayLoad)
  {
    super(pPayLoad);
    
    // Index 1 skips the type byte, so the version is at bytes 1-2 and the lengths start at byte 3.
    int idx = 1;
    
    // extract the content different fields of client hello message from SSL
    // protocol...
    mVersion = readInt(idx);
    idx+=2;
    
    // Lengths are big-endian unsigned 16-bit values, so each is 0 to 65535.
    int CipherSpecsLength = readInt(idx);
    idx+=2;
    
    // cipher specs length should be a multiple of 3
    if ((CipherSpecsLength <= 0) || (CipherSpecsLength % 3 != 0))
    {
      throw new SSLException(SSLException.INVALID_CIPHER_SPECS_LENGTH);
    }

    int SessionIdLength = readInt(idx);
    idx+=2;
    
    int ChallengeLength = readInt(idx);
    idx+=2;
    
    // Each cipher spec is three bytes; for example, a length of 9 gives three ciphers.
    mCiphers = new SSLCipher[CipherSpecsLength / 3];
    
    for (int x = 0; x < CipherSpecsLength / 3; x++)
    {
      // Cipherspecs are of 3bytes.
      
      byte c1 = pPayLoad[idx++];
      byte c2 = pPayLoad[idx++];
      byte c3 = pPayLoad[idx++];
      
      mCiphers[x] = SSLCipher.get(c1,c2,c3);
    }
    
    // store the sessionid 
    mSessionId = new byte[SessionIdLength];
    // Lengths are not checked against the payload size, so a short payload makes arraycopy throw
    // IndexOutOfBoundsException.
    System.arraycopy(pPayLoad, idx, mSessionId, 0, SessionIdLength);
    
    idx+=SessionIdLength;
    
    // Store the challenge
    mChallenge = new byte[ChallengeLength];
    System.arraycopy(pPayLoad, idx, mChallenge, 0, ChallengeLength);
    
    idx+=SessionIdLength;

    SSLL.lm("SSLClientHelloRecord : "+toString());
  }

  /**
   * Constructor used by the client to write the hello record
   */
   
  public SSLClientHelloRecord(SSLSession cSession)
  {
    // SSL Version supported by the client
    mVersion = cSession.getContext().getVersion();
    
    // Cipher suites supported by the client
    mCiphers = cSession.getContext().getSupportedCiphers();
    
    // SessionId for this SSLSession
    mSessionId = cSession.getSessionId();
    
    // Challenge string for this SSL transaction.
    mChallenge = cSession.getChallenge();
    
    // All length fields are written before any body, the same order the parsing constructor reads
    // them.
    try
    {
      // prepare the record here..
      
      ByteArrayOutputStream   bo = new ByteArrayOutputStream();
      
      //Write the Message Type, MSG_CLIENT_HELLO 
      bo.write(1);
      
      //Write the protocol version number
      bo.write((mVersion>>8)&0xFF);
      bo.write((mVersion>>0)&0xFF);
      
      //Write the cipher Specs Length which is 3 times the number of ciphers
      int CipherSpecsLength = (mCiphers.length * 3);

      // Written high byte first; a count above 65535 keeps only its low 16 bits.
      bo.write((CipherSpecsLength>>8)&0xFF);
      bo.write((CipherSpecsLength>>0)&0xFF);
      
      //Write the SessionId length 
      
      bo.write((mSessionId.length>>8)&0xFF);
      bo.write((mSessionId.length>>0)&0xFF);

      //Write the Challenge length
      
      bo.write((mChallenge.length>>8)&0xFF);
      bo.write((mChallenge.length>>0)&0xFF);
      
      //Write all Cipher Specs one by one
      
      for (int i=0;i<mCiphers.length;i++)
        bo.write(mCiphers[i].getBytes());
      
      //Write the SessionId
      
      bo.write(mSessionId);

      //Write the Challenge string
      
      bo.write(mChallenge);

      //All write the actual SSLPayLoad...
      
      mPayLoad = bo.toByteArray();
      
      bo.close();
    }
    catch (Exception ex)
    {
      throw new SSLException(SSLException.CLIENT_HELLO_INITIALIZATION_ERROR,ex);
    }

    SSLL.lm("SSLClientHelloRecord : "+toString());
  }

  /**
   * SSL protocol version 
   */
  public int getVersion()
  {
    return mVersion;
  }
  
  /**
   * List of cipher suite supported by the client
   */  
  public SSLCipher[] getCiphers()
  {
    return mCiphers;
  }
  
  public byte[] getSessionId()
  {
    return mSessionId;
  }
  
  public byte[] getChallenge()
  {
    return mChallenge;
  }
  
  public String toString()
  {
    String S =  "\n Version   : "+mVersion;
    
    S+=  "\n Ciphers   : ";

    for (int i=0;i<mCiphers.length;i++)
      S+=  " " + mCiphers[i];

    S+=  "\n SessionId : "+SSLContext.getHexString(mSessionId);
    
    S+=  "\n Challenge : "+SSLContext.getHexString(mChallenge);
    
    return S; 
  }
}
