/*
 * Holds one connection's handshake values and the record protection that follows them. The
 * constructor fills the connection id, session id, challenge and master key with random bytes, and
 * the handshake replaces some of these with the peer's values. computeSessionKey derives a read
 * key and a write key, and createWorkCiphers then swaps the pass-through NullCipher pair for real
 * ciphers and turns on 16-byte MACs. Until then encipher and decipher return data unchanged, and
 * the MAC methods only advance the sequence counters.
 */
package com.d2.io.ssl;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NullCipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SSLSession
{
    private SSLContext       mContext;

    private SSLCipher[]      mCiphers;
    private SSLCipher        mChosenCipher;

    private byte[]           mConnectionId;
    private byte[]           mChallenge;
    private byte[]           mMasterKey;
    private byte[]           mWriteKey;
    private byte[]           mReadKey;
    private byte[]           mSessionId;


    private Cipher           mReadCipher;
    private Cipher           mWriteCipher;

    /**
     * These counters are mixed into every MAC. Each one advances once per createMac or verifyMac
     * call, even while MACs are off, so both ends must count records in the same order.
     */
    private int              mReadSequence  = 0;
    private int              mWriteSequence = 0;

    private int              mMacSize       = 0;

    private MessageDigest    mReadDigest;
    private MessageDigest    mWriteDigest;

    private X509Certificate  mCert;


    
    /**
     * Each value is 16 bytes from the context's random source. Which ones survive depends on the
     * side: for example, a server takes its challenge from the client hello and its master key
     * from the client's master key record.
     */
    public SSLSession(SSLContext context)
    {
        mContext = context;

        mConnectionId = new byte[16];
        mSessionId = new byte[16];
        mChallenge = new byte[16];
        mMasterKey = new byte[16];
        context.getRandom().nextBytes(mConnectionId);
        context.getRandom().nextBytes(mSessionId);
        context.getRandom().nextBytes(mChallenge);
        context.getRandom().nextBytes(mMasterKey);
        
        // NullCipher returns its input unchanged, so records handled before createWorkCiphers are
        // not encrypted.
        mWriteCipher = new NullCipher();
        mReadCipher = new NullCipher();

    }

    /**
     * Encodes the counter big-endian in four bytes; for example, 258 gives 00 00 01 02.
     */
    private byte[] p_getSequenceAsBytes(int seq)
    {
        byte[] b = new byte[4];

        b[0] = (byte)((seq>>24) & 0xFF);
        b[1] = (byte)((seq>>16) & 0xFF);
        b[2] = (byte)((seq>> 8) & 0xFF);
        b[3] = (byte)((seq    ) & 0xFF);

        return(b);
    }

    private byte[] p_getWriteSequenceAsBytes()
    {
        return(p_getSequenceAsBytes(mWriteSequence));
    }

    private byte[] p_getReadSequenceAsBytes()
    {
        return(p_getSequenceAsBytes(mReadSequence));
    }
    

    public void setCertificate(X509Certificate cert)
    {
        mCert = cert;
    }
    
    public byte[] getSessionId()
    {
		return mSessionId;
	}
    
    public void setSessionId(byte[] sessionId)
    {
		mSessionId = sessionId;
	}
    
    
    public SSLContext getContext()
    {
        return(mContext);
    }

    public byte[] getConnectionId()
    {
        return(mConnectionId);
    }

    public void setConnectionId(byte[] connectionId)
    {
        mConnectionId = connectionId;
    }

    public SSLCipher[] getCiphers()
    {
        return(mCiphers);
    }

    public void setCiphers(SSLCipher[] ciphers)
    {
        mCiphers = ciphers;
    }

            
    public byte[] getChallenge()
    {
        return mChallenge;
    }


    public void setChallenge(byte[] challenge)
    {
        mChallenge = challenge;
    }


    public SSLCipher getChosenCipher()
    {
        return(mChosenCipher);
    }

    public void setChosenCipher(SSLCipher chosenCipher)
    {
        mChosenCipher = chosenCipher;
    }

    
    public void setMasterKey(byte[] masterKey)
    {
        mMasterKey = masterKey;
    }

    public byte[] getMasterKey()
    {
        return(mMasterKey);
    }
    
 
    /**
     * update continues one multi-part cipher operation across calls instead of finishing it per
     * record. Any failure becomes a DECIPHER_ERROR SSLException, and encipher mirrors this on the
     * write side.
     */
    public byte[] decipher(byte[] input)
    {
        try
        {
            return(mReadCipher.update(input));
        } catch (Exception ex) {
            throw(new SSLException(SSLException.DECIPHER_ERROR, ex));
        }
    }
    
    
    public byte[] encipher(byte[] input)
    {
        try
        {
            return(mWriteCipher.update(input));
        } catch (Exception ex) {
            throw(new SSLException(SSLException.ENCIPHER_ERROR, ex));
        }
    }
    
    
    /**
     * Used on the server side: it RSA-decrypts the client's master key with the context's key.
     */
    public byte[] decryptMasterKey(byte[] key)
    {
        try
        {
            Cipher cypher = Cipher.getInstance("RSA/ECB/PKCS1Padding", mContext.getProvider());
            cypher.init(Cipher.DECRYPT_MODE, mContext.getKey());
            return(cypher.doFinal(key));
        } catch (Exception ex) {
            throw(new SSLException(SSLException.ERROR_DECODING_MASTER_KEY, ex));
        }
    }


    /**
     * Used on the client side: it encrypts with the public key of the certificate stored by
     * setCertificate, so that call must come first.
     */
    public byte[] encryptMasterKey(byte[] key)
    {
        try
        {
            Cipher cypher = Cipher.getInstance("RSA/ECB/PKCS1Padding", mContext.getProvider());
            cypher.init(Cipher.ENCRYPT_MODE, mCert.getPublicKey());
            return(cypher.doFinal(key));
        } catch (Exception ex) {
            throw(new SSLException(SSLException.ERROR_ENCODING_MASTER_KEY, ex));
        }
    }


    public int getMacSize()
    {
        return(mMacSize);
    }

    
    /**
     * The payload is laid out as MAC, then data, then padding. The digest covers the read key,
     * everything after the MAC including padding, and the read sequence. With mMacSize 16, a
     * 40-byte payload and padding 4, bytes 0 to 15 are compared with the digest and bytes 16 to 35
     * are returned.
     */
    public byte[] verifyMac(byte[] payload, int padding)
    {
        if (mMacSize == 0)
        {
            mReadSequence++;
            return(payload);
        }

        mReadDigest.reset();
        mReadDigest.update(mReadKey);
        mReadDigest.update(payload, mMacSize, payload.length - mMacSize);
        mReadDigest.update(p_getReadSequenceAsBytes());
        byte[] expected = mReadDigest.digest();

        byte[] received = new byte[mMacSize];
        System.arraycopy(payload, 0, received, 0, mMacSize);
    

        // A mismatch throws before the counter advances, so the read sequence stays on the
        // rejected record.
        if (!Arrays.equals(received, expected))
            throw(new SSLException(SSLException.BAD_MAC));

        byte[] actual = new byte[payload.length - (mMacSize + padding)];
        System.arraycopy(payload, mMacSize, actual, 0, actual.length);

        mReadSequence++;

        return(actual);
    }
    

    /**
     * Returns the digest of the write key, the payload and the write sequence. Its length is the
     * digest's output size, and verifyMac on the other end only matches it when that size equals
     * mMacSize, 16.
     */
    public byte[] createMac(byte[] payload)
    {
        if (mMacSize == 0)
        {
            mWriteSequence++;
            return(new byte[0]);
        }

        mWriteDigest.reset();
        mWriteDigest.update(mWriteKey);
        mWriteDigest.update(payload);
        mWriteDigest.update(p_getWriteSequenceAsBytes());

        byte[] mac = mWriteDigest.digest();

        mWriteSequence++;

        return(mac);
    }
    

    /**
     * Needs a chosen cipher, whose digest name builds both MessageDigest objects. Each key is the
     * first 16 bytes of digest(masterKey, tag, challenge, connectionId). Tag '0' gives the
     * client's read key and the server's write key, and tag '1' the reverse, so each side's write
     * key equals the other's read key. Any failure, including a digest shorter than 16 bytes,
     * becomes DIGEST_INITIALIZATION_ERROR.
     */
    public void computeSessionKey(boolean clientMode)
    {
        try
        {
            mReadDigest  = MessageDigest.getInstance(mChosenCipher.getDigest(), mContext.getProvider());
            mWriteDigest = MessageDigest.getInstance(mChosenCipher.getDigest(), mContext.getProvider());

            mWriteDigest.reset();
            mWriteDigest.update(mMasterKey);
            mWriteDigest.update((byte)'0');
            mWriteDigest.update(mChallenge);
            mWriteDigest.update(mConnectionId);
            byte[] result = mWriteDigest.digest();

            if (clientMode)
            {
                mReadKey = new byte[16];
                System.arraycopy(result, 0, mReadKey, 0, 16);
            } else {
                mWriteKey = new byte[16];
                System.arraycopy(result, 0, mWriteKey, 0, 16);
            }
            

            mWriteDigest.reset();
            mWriteDigest.update(mMasterKey);
            mWriteDigest.update((byte)'1');
            mWriteDigest.update(mChallenge);
            mWriteDigest.update(mConnectionId);
            result = mWriteDigest.digest();

            if (clientMode)
            {
                mWriteKey = new byte[16];
                System.arraycopy(result, 0, mWriteKey, 0, 16);
            } else {
                mReadKey = new byte[16];
                System.arraycopy(result, 0, mReadKey, 0, 16);
            }
            
        } catch (Exception ex) {
            throw(new SSLException(SSLException.DIGEST_INITIALIZATION_ERROR, ex));
        }
    }


    /**
     * Must follow computeSessionKey, because both derived keys are used as raw key bytes with the
     * chosen cipher's name as algorithm. mMacSize is set first, so it is already 16 even if
     * building a cipher then fails.
     */
    public void createWorkCiphers()
    {
        try
        {
            SecretKey key;
            mMacSize    = 16;

            mWriteCipher = Cipher.getInstance(mChosenCipher.getCipher(), mContext.getProvider());
            key = new SecretKeySpec(mWriteKey, mChosenCipher.getCipher());
            mWriteCipher.init(Cipher.ENCRYPT_MODE, key);

            mReadCipher = Cipher.getInstance(mChosenCipher.getCipher(), mContext.getProvider());
            key = new SecretKeySpec(mReadKey, mChosenCipher.getCipher());
            mReadCipher.init(Cipher.DECRYPT_MODE, key);

        } catch (Exception ex) {
            ex.printStackTrace();
            throw(new SSLException(SSLException.WORK_CIPHERS_INITIALIZATION_ERROR, ex));
        }      
    }
}
