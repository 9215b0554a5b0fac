/*
 * Runs an SSL handshake the first time either stream is requested, as client or server according
 * to setClientSocket, and then carries records through its session. p_setupStreams wraps the raw
 * socket streams in SSLInputStream and SSLOutputStream. Outgoing records pass through
 * p_sendRecord, which has SSLRecordFactory encrypt them with the session, and incoming records
 * come from SSLRecordFactory.getRecord. Both handshakes install the session keys before the
 * finished records. On an SSLException they send an error record where one applies, close the
 * socket and rethrow as IOException.
 */
package com.d2.io.ssl;

import com.d2.crypto.cert.CACertManager;
import com.d2.io.ssl.records.SSLClientFinishedRecord;
import com.d2.io.ssl.records.SSLClientHelloRecord;
import com.d2.io.ssl.records.SSLClientMasterKeyRecord;
import com.d2.io.ssl.records.SSLDataRecord;
import com.d2.io.ssl.records.SSLErrorRecord;
import com.d2.io.ssl.records.SSLRecord;
import com.d2.io.ssl.records.SSLRecordFactory;
import com.d2.io.ssl.records.SSLServerFinishedRecord;
import com.d2.io.ssl.records.SSLServerHelloRecord;
import com.d2.io.ssl.records.SSLServerVerifyRecord;
import com.d2.util.log.GA;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class SSLSocket extends Socket
{
    private SSLContext       mContext;

    private InputStream      mRawIn;
    private OutputStream     mRawOut;
    
    private InputStream      mCookedIn;
    private OutputStream     mCookedOut;
    /**
     * Set only at the end of a successful handshake; a failed one leaves it false.
     */
    private boolean          mHandshakeDone;
    
    /**
     * Serializes stream setup and the handshake, so concurrent callers of the two getters run it
     * once.
     */
    private Object mHandshakeLock = new Object();

    private SSLSession         mSession;
    
    private boolean            mClientSocket = true;
    
	protected static Log m_log = LogFactory.getLog(SSLL.class);


    public SSLSocket(SSLContext context)
    {
        mContext = context;
        mSession = new SSLSession(mContext);
        m_log.info("Secure socket connection created!");
    }


    public SSLSocket(SSLContext context, InetAddress addr, int port)
        throws IOException
    {
        super(addr, port);
        mContext = context;
        mSession = new SSLSession(mContext);
        m_log.info("Secure socket connection created!");
    }

    public void setClientSocket(boolean clientSocket)
    {
        mClientSocket = clientSocket;
    }

    
    /**
     * The first call from either getter sets up both streams and blocks until the handshake
     * finishes. Later calls return the same wrapped stream.
     */
    public InputStream getInputStream()
        throws IOException
    {
        synchronized(mHandshakeLock)
        {
            if (mCookedIn == null)
                p_setupStreams();

            if (!mHandshakeDone)
                p_doHandShake();

            return(mCookedIn);
        }
    }

    public OutputStream getOutputStream()
        throws IOException
    {
        synchronized(mHandshakeLock)
        {
            if (mCookedOut == null)
                p_setupStreams();

            if (!mHandshakeDone)
                p_doHandShake();

            return(mCookedOut);
        }
    }

    /**
     * The header is written before the payload. The session decides the protection, and before
     * createWorkCiphers its ciphers are NullCipher.
     */
    private void p_sendRecord(SSLRecord record)
        throws IOException
    {
        SSLRecord encryptedRecord = SSLRecordFactory.getEncryptedRecord(mSession, record);
        
        mRawOut.write(encryptedRecord.getHeader());
        mRawOut.write(encryptedRecord.getPayLoad());
    }


 
    /**
     * Keeps the client's order and compares by identity, so both lists must hold the same
     * instances. For example, client {A,B,C} against supported {C,A} gives {A,C}. An empty result
     * throws NO_CIPHER, which is reported to the client.
     */
    private SSLCipher[] getMatchingCiphers(SSLCipher[] clientCiphers)
    {
        ArrayList<SSLCipher> ciphers = new ArrayList<SSLCipher>();

        for (int i=0; i<clientCiphers.length; i++)
            for (int j=0; j<mContext.getSupportedCiphers().length; j++)
                if (clientCiphers[i] == mContext.getSupportedCiphers()[j])
                    ciphers.add(clientCiphers[i]);
            
        if (ciphers.size() == 0)
            throw(new SSLException(SSLException.NO_CIPHER));

        return(ciphers.toArray(new SSLCipher[0]));
    }

    /**
     * A null array or a null cipher counts as absent.
     */
    private static boolean p_containsCipher(SSLCipher[] ciphers, SSLCipher cipher)
    {
        if (ciphers == null || cipher == null)
            return(false);

        for (int i=0; i<ciphers.length; i++)
            if (ciphers[i] == cipher)
                return(true);

        return(false);
    }

    
    private void p_doHandShake() 
        throws IOException
    {
        if (mClientSocket)
            p_doClientHandShake();
        else
            p_doServerHandShake();
    }
    
    private void p_doClientHandShake() 
        throws IOException
    {
        try
        {            

            // The hello goes out with an empty session id, which the server finished record later
            // replaces.
            mSession.setSessionId(new byte[0]);
            p_sendRecord(new SSLClientHelloRecord(mSession));

            SSLDataRecord record = SSLRecordFactory.getRecord(mSession, mRawIn);
            
            SSLServerHelloRecord serverHello = (SSLServerHelloRecord) SSLRecordFactory.getHeaderRecord(record);

            // Only the server's first listed cipher is taken, and the context must support it.
            if (!p_containsCipher(mContext.getSupportedCiphers(), serverHello.getCiphers()[0]))
                throw(new SSLException(SSLException.NO_CIPHER));

            mSession.setChosenCipher(serverHello.getCiphers()[0]);
            mSession.setConnectionId(serverHello.getConnectionId());

            try
            {
                // An expired or not-yet-valid certificate is reported as BAD_CERTIFICATE, and the
                // original cause is dropped.
                serverHello.getCertificate().checkValidity();
            } catch (Exception ex) {
                throw(new SSLException(SSLException.BAD_CERTIFICATE));
            }

            boolean matched = false;
            // The certificate is accepted once its signature verifies under any CA certificate's
            // public key; each failure is passed on with its message before the next CA is tried.
            // An empty CA list ends in BAD_CERTIFICATE.
            for (Iterator it=CACertManager.getCACerts().iterator(); it.hasNext();)
            {
                X509Certificate cert = (X509Certificate)it.next();
                try
                {
                    serverHello.getCertificate().verify(cert.getPublicKey());
                    matched = true;
                    break;
                } catch (Exception ex) {
                    GA.lan("Cert problem " + ex);
                }
            }

            if (!matched)
                throw(new SSLException(SSLException.BAD_CERTIFICATE));
            
            mSession.setCertificate(serverHello.getCertificate());
            p_sendRecord(new SSLClientMasterKeyRecord(mSession));

            // Keys and work ciphers are installed before the client finished record, so it and
            // every later record use them.
            mSession.computeSessionKey(true);
            mSession.createWorkCiphers();

            p_sendRecord(new SSLClientFinishedRecord(mSession));

            record = SSLRecordFactory.getRecord(mSession, mRawIn);
            SSLServerVerifyRecord serverVerify = (SSLServerVerifyRecord) SSLRecordFactory.getHeaderRecord(record);
            
            // The server must return the same challenge that the client hello carried.
            if (!Arrays.equals(serverVerify.getChallenge(), mSession.getChallenge()))
                throw(new SSLException(SSLException.CHALLENGE_MISMATCH));
            
            record = SSLRecordFactory.getRecord(mSession, mRawIn);
            SSLServerFinishedRecord serverFinished = (SSLServerFinishedRecord) SSLRecordFactory.getHeaderRecord(record);
            mSession.setSessionId(serverFinished.getSessionId());

            mHandshakeDone = true;
            
        } catch (SSLException ex) {
            
            // Only errors with a code meant for the peer are sent; the one-second pause gives that
            // record time to leave before close. Other IOExceptions propagate without this
            // handling.
            if (ex.isSSLErrorCode())
            {
                p_sendRecord(new SSLErrorRecord(ex.getErrorCode()));
                try { Thread.sleep(1000); } catch (Exception cex) { /* Ignore */ }
            }

            close();
            
            // Only the message is kept, and the SSLException cause is not attached.
            throw(new IOException(ex.getMessage()));
        }
    }
    
    
    private void p_doServerHandShake() 
        throws IOException
    {
        try
        {
            SSLDataRecord record = SSLRecordFactory.getRecord(mSession, mRawIn);
            SSLClientHelloRecord clientHello = (SSLClientHelloRecord) SSLRecordFactory.getHeaderRecord(record);

            if (clientHello.getVersion() != mContext.getVersion())
                throw(new SSLException(SSLException.INVALID_SSL_VERSION));
            
            // The ciphers both sides support are stored in the session, and the client's later
            // pick is checked against them.
            mSession.setCiphers(getMatchingCiphers(clientHello.getCiphers()));
            mSession.setChallenge(clientHello.getChallenge());

            SSLServerHelloRecord serverHello = new SSLServerHelloRecord(mSession);
            p_sendRecord(serverHello);

            record = SSLRecordFactory.getRecord(mSession, mRawIn);

            SSLClientMasterKeyRecord clientMasterKey = (SSLClientMasterKeyRecord) SSLRecordFactory.getHeaderRecord(record);
            // The master key is decrypted before the cipher check, so a bad key fails as
            // ERROR_DECODING_MASTER_KEY even when the cipher would also be rejected.
            mSession.setMasterKey(mSession.decryptMasterKey(clientMasterKey.getEncryptedKey()));
            if (!p_containsCipher(mSession.getCiphers(), clientMasterKey.getCipher()))
                throw(new SSLException(SSLException.NO_CIPHER));

            mSession.setChosenCipher(clientMasterKey.getCipher());

            // false selects the server assignment, so this side's write key matches the client's
            // read key.
            mSession.computeSessionKey(false);
            mSession.createWorkCiphers();

            // Verify and finished are already sent under the work ciphers, matching the client,
            // which installs them before reading these records.
            SSLServerVerifyRecord serverVerify = new SSLServerVerifyRecord(mSession);
            p_sendRecord(serverVerify);

            SSLServerFinishedRecord serverFinished = new SSLServerFinishedRecord(mSession);
            p_sendRecord(serverFinished);
            
            record = SSLRecordFactory.getRecord(mSession, mRawIn);

            SSLClientFinishedRecord clientFinished = (SSLClientFinishedRecord) SSLRecordFactory.getHeaderRecord(record);
            // The client must echo the connection id held in this session.
            if (!Arrays.equals(clientFinished.getConnectionId(), mSession.getConnectionId()))
                throw(new SSLException(SSLException.CONNECTION_ID_MISMATCH));
                
            mHandshakeDone = true;
            
        } catch (SSLException ex) {
            
            if (ex.isSSLErrorCode())
            {
                p_sendRecord(new SSLErrorRecord(ex.getErrorCode()));
                try { Thread.sleep(1000); } catch (Exception cex) { /* Ignore */ }
            }

            close();
            
            throw(new IOException(ex.getMessage()));
        }
    }


    protected SSLDataRecord readData()
        throws IOException
    {
        return(SSLRecordFactory.getRecord(mSession, mRawIn));
    }


    protected void writeData(SSLDataRecord record)
        throws IOException
    {
        p_sendRecord(record);
    }
    
    
    /**
     * Raw and wrapped streams are created together, so the first call to either getter readies
     * both.
     */
    private void p_setupStreams()
        throws IOException
    {
        mRawIn = super.getInputStream();
        mRawOut = super.getOutputStream();

        mCookedIn = new SSLInputStream(this);
        mCookedOut = new SSLOutputStream(this);
    }
}
