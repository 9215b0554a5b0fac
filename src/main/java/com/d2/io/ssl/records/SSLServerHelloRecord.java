/*
 * Builds and parses the server hello record. Its payload is type byte 4, a session-hit byte and a
 * certificate-type byte. Next come four two-byte big-endian fields: the version and the lengths of
 * the certificate, cipher list and connection id. These are followed by the certificate, the
 * three-byte cipher specs and the connection id. The byte constructor reads this layout and
 * decodes the certificate as X.509, while the session constructor fills the same fields from the
 * session and its context and writes them out.
 */
package com.d2.io.ssl.records;

import com.d2.io.ssl.SSLCipher;
import com.d2.io.ssl.SSLContext;
import com.d2.io.ssl.SSLException;
import com.d2.io.ssl.SSLL;
import com.d2.io.ssl.SSLSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SSLServerHelloRecord extends SSLRecord
{
  private int         mSessionHit;
  private int         mCertType;
  private int         mVersion;
  private X509Certificate mCert;
  private SSLCipher[]       mCiphers;
  private byte[]            mConnectionId;
  
  public SSLServerHelloRecord(byte[] pPayLoad)
  {
    super(pPayLoad);
    try
    {
      // Offset 0 is the type byte. The two single bytes sit at 1 and 2, the four two-byte fields
      // at 3 to 10, and the variable data starts at 11.
      int idx = 1;
      
      // These bytes are read signed, so values above 127 become negative.
      mSessionHit = pPayLoad[idx++];
      
      mCertType = pPayLoad[idx++];
      
      mVersion = readInt(idx);
      idx+=2;
      
      int CertLength = readInt(idx);
      idx+=2;
      
      int CipherLength = readInt(idx);
      idx+=2;
      
      int ConnectionIdLength= readInt(idx);
      idx+=2;
  
      byte[] Certificate = new byte[CertLength];
      System.arraycopy(pPayLoad, idx, Certificate, 0, CertLength);
      idx+=CertLength;
      
      // Store the Certificate
      
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      // The certificate bytes must hold one encoded X.509 certificate. A parse failure is caught
      // below and rethrown as an SSLException.
      mCert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(Certificate));
      
      // Store the Cipher Specs
      
      mCiphers = new SSLCipher[CipherLength/3];
      
      // Each spec is three bytes, so a cipher length of 9 yields 3 ciphers.
      for (int x=0;x<CipherLength/3;x++)
      {
        byte b1 = pPayLoad[idx++];
        byte b2 = pPayLoad[idx++];
        byte b3 = pPayLoad[idx++];
        
        mCiphers[x] = SSLCipher.get(b1,b2,b3);
      }
      
      mConnectionId = new byte[ConnectionIdLength];
      System.arraycopy(pPayLoad, idx, mConnectionId, 0, ConnectionIdLength);
      idx+=ConnectionIdLength;
      
      SSLL.lm("SSLServerHelloRecord : "+toString());
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw new SSLException(SSLException.SERVER_HELLO_INITIALIZATION_ERROR,ex);
    }
  }
  
  public SSLServerHelloRecord(SSLSession pSSLSession)
  {
    ByteArrayOutputStream   out = new ByteArrayOutputStream();
    
    try
    {
      // The session hit is always sent as 0 and the certificate type is fixed at 1.
      mSessionHit         = 0;
      // X.509 certificate type
      mCertType           = 1;
      mVersion            = pSSLSession.getContext().getVersion();
      mCert               = pSSLSession.getContext().getCert();
      mCiphers            = pSSLSession.getCiphers();
      mConnectionId       = pSSLSession.getConnectionId();
      
      // ServerHello
      
      out.write(4);
      
      // mSessionIdHit
      
      out.write(mSessionHit);
      
      // CertType
      
      out.write(mCertType);
      
      // Version
      
      out.write((mVersion>>8)&0xFF);
      out.write((mVersion>>0)&0xFF);
      
      // Cert
      
      byte[] cert = mCert.getEncoded();
      
      // Cert Length
      
      out.write((cert.length>>8)&0xFF);
      // Lengths go high byte first, so a 1200-byte certificate is written as 0x04 0xB0.
      out.write((cert.length&0xFF));
      
      // Cipherlists length
      
      int length = mCiphers.length*3;
      
      // The cipher list length counts three bytes per spec.
      out.write((length>>8)&0xFF);
      out.write((length&0xFF));
      
      // ConnectionId Length
      
      length = mConnectionId.length;
      
      out.write((length>>8)&0xFF);
      out.write((length&0xFF));
      
      // write the cert
      
      out.write(cert);
      
      // Write the CipherSpecs
      
      for (int i=0;i<pSSLSession.getCiphers().length;i++)
      {
        out.write(mCiphers[i].getBytes());
      }
      
      // Write the connectionId
      
      out.write(pSSLSession.getConnectionId());
      
      // Create Payload
      
      mPayLoad = out.toByteArray();
      
      out.close();
      
      SSLL.lm("SSLServerHelloRecord : "+toString());
      
    }
    catch (Exception ex)
    {
      throw new SSLException(SSLException.SERVER_HELLO_INITIALIZATION_ERROR,ex);
    }
  }
  
  public SSLCipher[] getCiphers(){return mCiphers;}
  
  public byte[] getConnectionId(){return mConnectionId;}
  
  public X509Certificate getCertificate(){return mCert;}
  
  public String toString()
  {
    String S = "\n SessionHit: "+mSessionHit;

    S+=      "\n CertType  : "+mCertType;
    
    S+=      "\n Version   : "+mVersion;
    
    S+=      "\n Cert      : "+mCert;
    
    S+=  "\n Ciphers   : ";
    
    for (int i=0;i<mCiphers.length;i++)
            S+=  " " + mCiphers[i];

    S+=  "\n SessionId : "+SSLContext.getHexString(mConnectionId);
    
    return S; 
  }
  
}
