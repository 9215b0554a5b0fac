/*
 * Holds one numeric error code with an optional message and cause. All three public constructors
 * pass through the private one, so the code is always stored. Callers read the code with
 * getErrorCode and use isSSLErrorCode to decide whether it goes to the peer.
 */
package com.d2.io.ssl;

/** A failure of the SSL protocol; the codes below 0x100 travel in the error record. */
public class SSLException extends RuntimeException
{
    /**
     * These two are the only codes for which isSSLErrorCode returns true.
     */
    public static final int NO_CIPHER                              = 0x0001;
    public static final int BAD_CERTIFICATE                        = 0x0004;

    /**
     * Codes from 0x0101 up stay local: isSSLErrorCode returns false for each of them.
     */
    public static final int CHALLENGE_MISMATCH                     = 0x0101;
    public static final int INVALID_SSL_VERSION                    = 0x0102;
    public static final int CONNECTION_ID_MISMATCH                 = 0x0103;
    public static final int DECIPHER_ERROR                         = 0x0104;
    public static final int ENCIPHER_ERROR                         = 0x0105;
    public static final int ERROR_DECODING_MASTER_KEY              = 0x0106;
    public static final int ERROR_ENCODING_MASTER_KEY              = 0x0107;
    public static final int BAD_MAC                                = 0x0108;
    public static final int DIGEST_INITIALIZATION_ERROR            = 0x0109;
    public static final int WORK_CIPHERS_INITIALIZATION_ERROR      = 0x010A;
    public static final int INVALID_CIPHER_SPECS_LENGTH            = 0x010B;
    public static final int CLIENT_HELLO_INITIALIZATION_ERROR      = 0x010C;
    public static final int CLIENT_MASTER_KEY_INITIALIZATION_ERROR = 0x010D;
    public static final int SERVER_HELLO_INITIALIZATION_ERROR      = 0x010E;
    public static final int SERVER_VERIFY_INITIALIZATION_ERROR     = 0x010F;
    public static final int SERVER_FINISHED_INITIALIZATION_ERROR   = 0x0110;
    public static final int NO_RECORD                              = 0x0111;
    public static final int PEER_ERROR                             = 0x0112;
    public static final int UNKNOWN_RECORD_TYPE                    = 0x0113;

    private int mErrorCode;

    public SSLException(int code)
    {
        this(code, "", null);
    }

    public SSLException(int code, Throwable cause)
    {
        this(code, "", cause);
    }

    public SSLException(int code, String msg)
    {
        this(code, msg, null);
    }

    private SSLException(int code, String msg, Throwable cause)
    {
        // The hex code and msg are joined with no separator, and toHexString drops leading zeros.
        // For example, code 0x0108 with msg ": bad" gives "SSL error 0x108: bad", and an empty msg
        // leaves only the code.
        super("SSL error 0x" + Integer.toHexString(code) + msg, cause);
        mErrorCode = code;
    }

    public int getErrorCode()
    {
        return(mErrorCode);
    }

    /** True for the codes sent to the peer in an error record. */
    public boolean isSSLErrorCode()
    {
        return(mErrorCode == NO_CIPHER || mErrorCode == BAD_CERTIFICATE);
    }
}
