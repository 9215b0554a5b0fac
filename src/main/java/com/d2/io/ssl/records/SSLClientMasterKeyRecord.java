/*
 * Builds and parses the client master key record. The session constructor takes the chosen cipher
 * and the session-encrypted master key, and leaves the clear key and key argument empty. It writes
 * type 2, the three cipher bytes and three two-byte big-endian lengths, then the three byte fields
 * in that order. The byte constructor reads the same layout back from a payload that the record
 * factory has split off.
 */
package com.d2.io.ssl.records;

import com.d2.io.ssl.SSLCipher;
import com.d2.io.ssl.SSLContext;
import com.d2.io.ssl.SSLException;
import com.d2.io.ssl.SSLL;
import com.d2.io.ssl.SSLSession;

import java.io.ByteArrayOutputStream;

public class SSLClientMasterKeyRecord extends SSLRecord
{
  SSLCipher    mCipher;
  byte[]        mClearKey;
  byte[]        mEncryptedKey;
  byte[]        mKeyArg;
  
  /**
   * Builds the client master key record, carrying the session's master key
   * encrypted by the session.
   */
  public SSLClientMasterKeyRecord(SSLSession cSession)
  {
    mCipher       = cSession.getChosenCipher();
    mClearKey     = new byte[0];
    mKeyArg       = new byte[0];
    // Only the encrypted form of the master key goes into the record, and the clear key is written
    // with length zero.
    mEncryptedKey = cSession.encryptMasterKey(cSession.getMasterKey());
    
    try
    {
      // prepare the record here..
      
      ByteArrayOutputStream   bo = new ByteArrayOutputStream();
      
      // message type: client master key
      bo.write(2);
      
      bo.write(mCipher.getBytes());
      
      // Each length is written high byte first, matching readInt on the reading side. With a
      // 128-byte encrypted key the payload is 1+3+6+0+128+0 = 138 bytes.
      bo.write((mClearKey.length>>8)&0xFF);
      bo.write((mClearKey.length>>0)&0xFF);
      
      bo.write((mEncryptedKey.length>>8)&0xFF);
      bo.write((mEncryptedKey.length>>0)&0xFF);
      
      bo.write((mKeyArg.length>>8)&0xFF);
      bo.write((mKeyArg.length>>0)&0xFF);
      
      bo.write(mClearKey);
      bo.write(mEncryptedKey);
      bo.write(mKeyArg);
      
      mPayLoad = bo.toByteArray();
      
      bo.close();
    }
    catch (Exception ex)
    {
      throw new SSLException(SSLException.CLIENT_MASTER_KEY_INITIALIZATION_ERROR,ex);
    }
    
    SSLL.lm("SSLClientHelloRecord : "+toString());
  }
  
  public SSLClientMasterKeyRecord(byte[] pPayLoad)
  {
    super(pPayLoad);
    
    // Offset 0 is the type byte, so the cipher fills offsets 1 to 3, the lengths fill 4 to 9, and
    // the key fields start at offset 10.
    int idx = 1;
    
    byte b1 = pPayLoad[idx++];
    byte b2 = pPayLoad[idx++];
    byte b3 = pPayLoad[idx++];
    
    mCipher = SSLCipher.get(b1,b2,b3);
    
    SSLL.lm("Got client cipher "+mCipher);
    int ClearKeyLength    = readInt(idx);
    idx+=2;
    
    int EncryptedKeyLength = readInt(idx);
    idx+=2;
    
    int KeyArgLength      = readInt(idx);
    idx+=2;
    
	  // The three fields are copied in the order their lengths were read. A length larger than the
	  // remaining payload makes arraycopy throw.
	  mClearKey = new byte[ClearKeyLength];
  	System.arraycopy(pPayLoad,idx,mClearKey,0,ClearKeyLength);
  	idx+=ClearKeyLength;
  	
	  mEncryptedKey = new byte[EncryptedKeyLength];
  	System.arraycopy(pPayLoad,idx,mEncryptedKey,0,EncryptedKeyLength);
  	idx+=EncryptedKeyLength;
  	
	  mKeyArg = new byte[KeyArgLength];
  	System.arraycopy(pPayLoad,idx,mKeyArg,0,KeyArgLength);
  	idx+=KeyArgLength;
  	
    SSLL.lh("SSLCLientMasterKeyRecord : "+toString());
  }
	public SSLCipher getCipher(){return mCipher;}
	public byte[]     getClearKey(){return mClearKey;}
	public byte[]     getEncryptedKey(){return mEncryptedKey;}
	public byte[]     getKeyArg(){return mKeyArg;}
	public String         toString()
	{
		String S = "\n Cipher       : " + mCipher;

		S+= "\n ClearKey     : "+SSLContext.getHexString(mClearKey);
		S+= "\n EncryptedKey : "+SSLContext.getHexString(mEncryptedKey);
		S+= "\n KeyArg       : "+SSLContext.getHexString(mKeyArg);

		return S;
	}

}
