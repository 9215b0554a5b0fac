package com.d2.io.ssl;

import com.d2.util.HexUtil;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Settings of the SSL sockets: version, ciphers, random source, provider and,
 * on a server, its private key and certificate.
 */
public class SSLContext
{
    /** One provider with MD5, RSA/ECB/PKCS1Padding and RC4, as SSLSession asks. */
    private static final Provider     sProvider = new BouncyCastleProvider();
    /**
     * Shared by every context and returned uncopied, so changing it changes the ciphers of all
     * contexts.
     */
    private static final SSLCipher[]  sCiphers  = { SSLCipher.RC4_128_WITH_MD5 };
    /**
     * One SecureRandom for all sockets of all contexts.
     */
    private static final SecureRandom sRandom   = new SecureRandom();

    private PrivateKey      mKey;
    private X509Certificate mCert;

    /** A client passes nulls. */
    public SSLContext(PrivateKey key, X509Certificate cert)
    {
        mKey = key;
        mCert = cert;
    }

    public int getVersion()
    {
        // Always 2, whatever the context.
        return(2);
    }

    public SSLCipher[] getSupportedCiphers()
    {
        return(sCiphers);
    }

    public SecureRandom getRandom()
    {
        return(sRandom);
    }

    public Provider getProvider()
    {
        return(sProvider);
    }

    public PrivateKey getKey()
    {
        // Null on a client.
        return(mKey);
    }

    public X509Certificate getCert()
    {
        return(mCert);
    }

    public SSLServerSocket createServerSocket(int port)
        throws IOException
    {
        return(new SSLServerSocket(port, this));
    }

    public static String getHexString(byte[] b)
    {
        // Lower-case hex, two digits per byte.
        return(HexUtil.toHex(b));
    }
}
