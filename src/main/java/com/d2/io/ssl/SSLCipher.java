package com.d2.io.ssl;

/**
 * Cipher kinds by their 3 wire bytes; the JCE cipher takes a 16-byte key and
 * no IV, the digest gives the 16-byte MAC.
 */
public enum SSLCipher
{
    RC4_128_WITH_MD5(0x01, 0x00, 0x80, "RC4", "MD5");

    private final byte[] mBytes;
    private final String mCipher;
    private final String mDigest;

    private SSLCipher(int b1, int b2, int b3, String cipher, String digest)
    {
        // Kept as bytes so that get can compare them with the bytes read off the wire.
        mBytes = new byte[] { (byte)b1, (byte)b2, (byte)b3 };
        mCipher = cipher;
        mDigest = digest;
    }

    /** The kind of these bytes, null if unknown. */
    public static SSLCipher get(byte b1, byte b2, byte b3)
    {
        for (SSLCipher c : values())
            if (c.mBytes[0] == b1 && c.mBytes[1] == b2 && c.mBytes[2] == b3)
                return(c);
        return(null);
    }

    public byte[] getBytes()
    {
        // The array itself, not a copy: a caller changing it changes what get matches.
        return(mBytes);
    }

    public String getCipher()
    {
        return(mCipher);
    }

    public String getDigest()
    {
        return(mDigest);
    }
}
