/*
 * Reads framed records off a stream and frames outgoing ones. getRecord reads the header and the
 * full payload, then has the session decipher the payload and check its MAC. getHeaderRecord then
 * picks the record class from the first payload byte. getEncryptedRecord goes the other way: it
 * adds the MAC first, then enciphers.
 */
package com.d2.io.ssl.records;

import com.d2.io.ssl.SSLException;
import com.d2.io.ssl.SSLSession;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SSLRecordFactory
{
  
  public static SSLDataRecord getRecord(SSLSession pSSLSession,InputStream pIn)throws IOException
  {
    
    int PaddingLength = 0;
    int PayLoadLength = 0;

    // If the stream ends before the header is complete, the method returns null instead of
    // throwing.
    int b1 = pIn.read();
    
    if (b1==-1)
      return null;
    
    int b2 = pIn.read();
    
    if (b2==-1)
      return null;
    
    // A set top bit marks a two-byte header with a 15-bit length. Otherwise the length keeps 14
    // bits and a third byte gives the padding. For 0x81 0x2C the length is 300.
    if ((b1&0x80)==0x80){
      PayLoadLength = ((b1&0x7F)<<8) | b2;
    } else {
      // Three byte header carrying a padding length
      
      PayLoadLength = ((b1&0x3F)<<8) | b2;
      PaddingLength = pIn.read();
      
      if (PaddingLength==-1)
        return null;
    }

    // Move from the stream till the length is reached...
    // i.e we would have read as much payload as it is indicated....
    
    byte[] PayLoad = new byte[PayLoadLength];
    int    AlreadyRead = 0;
    
    // read may return fewer bytes than asked, so the loop runs until the whole payload is in. If
    // the stream ends part way, it throws EOFException.
    while (AlreadyRead < PayLoadLength)
    {
      int Read = pIn.read(PayLoad,AlreadyRead,PayLoadLength-AlreadyRead);
      
      if (Read==-1)
        throw new EOFException();
      
      AlreadyRead+=Read;
    }
    
    PayLoad = pSSLSession.decipher(PayLoad);
    
    PayLoad = pSSLSession.verifyMac(PayLoad,PaddingLength);
    
    return new SSLDataRecord(PayLoad);
  }   
  
  public static SSLRecord getHeaderRecord(SSLDataRecord pDataRecord)
  {
    if (pDataRecord == null)
      throw new SSLException(SSLException.NO_RECORD);
    
    
    // The type byte is signed, so values above 127 come out negative and fall to the default case.
    int RecordType = pDataRecord.getPayLoad()[0];
    
    switch (RecordType)
    {
      
    case 0:
      
      int Error = pDataRecord.readInt(1);
      throw new SSLException(SSLException.PEER_ERROR," Code : "+Error);
      
    case 1:
      
      return new SSLClientHelloRecord(pDataRecord.getPayLoad());
      
    case 2:
      
      return new SSLClientMasterKeyRecord(pDataRecord.getPayLoad());
      
    case 4:
      
      return new SSLServerHelloRecord(pDataRecord.getPayLoad());

    case 5:
      
      return new SSLServerVerifyRecord(pDataRecord.getPayLoad());
      
    case 6:
      
      return new SSLServerFinishedRecord(pDataRecord.getPayLoad());
      
    case 3:
      
      return new SSLClientFinishedRecord(pDataRecord.getPayLoad());
      
    default:
      
      throw new SSLException(SSLException.UNKNOWN_RECORD_TYPE);
    }
  }
  
  public static SSLRecord getEncryptedRecord(SSLSession pSSLSession,SSLRecord pRecord)throws IOException
  {
    byte[]  MacArr;
    byte[]  PayLoad;
    
    // The MAC covers the plain payload and is placed in front of it before both are enciphered.
    // The returned record keeps padding 0, so its header is the two-byte form.
    MacArr = pSSLSession.createMac(pRecord.getPayLoad());
    
    //Frame the protocol data
    
    ByteArrayOutputStream  bo = new ByteArrayOutputStream();

    // Write the MAC Data
    
    bo.write(MacArr);
    
    // Write the Payload
    
    bo.write(pRecord.getPayLoad());
    
    PayLoad = bo.toByteArray();
    
    bo.close();

    //Encipher the MAC and payload
    
    PayLoad = pSSLSession.encipher(PayLoad);
    
    //Forming SSLRecordObject
    
    return new SSLDataRecord(PayLoad);
    
  } 

  

}
