package com.d2.crypto;

import com.d2.util.HexUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings with DES under an 8-byte key; the result is hex.
 * V1 and V2 differ only in the charset of the text.
 */
public abstract class Crypto {

    private Charset m_charset;
    private byte [] m_key;

    protected Crypto(Charset charset) {
        m_charset = charset;
    }

    /** sets the key (first 8 bytes) */
    public void init(byte [] key) throws GeneralSecurityException {
        // DESKeySpec needs at least 8 bytes and keeps a copy of the first 8; a shorter key throws
        // InvalidKeyException.
        m_key = new DESKeySpec(key).getKey();
    }

    public String encrypt(String value) {
        // PKCS5 pads to the next multiple of 8: 5 bytes give 8, and 8 give 16, which is 32 hex
        // chars.
        return HexUtil.toHex(p_run(Cipher.ENCRYPT_MODE, value.getBytes(m_charset)));
    }

    public String decrypt(String value) {
        return new String(p_run(Cipher.DECRYPT_MODE, HexUtil.fromHex(value)), m_charset);
    }

    private byte [] p_run(int mode, byte [] in) {
        try {
            return des(mode, m_key, in);
        } catch (GeneralSecurityException e) {
            // Any cipher failure, such as bad padding on decrypt, surfaces as
            // IllegalArgumentException.
            throw new IllegalArgumentException("Crypto: " + e, e);
        }
    }

    /** DES/ECB/PKCS5Padding over in */
    static byte [] des(int mode, byte [] key, byte [] in) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "DES"));
        return c.doFinal(in);
    }

    /** text as ISO-8859-1 bytes */
    public static class V1 extends Crypto {
        public V1() {
            // Characters outside ISO-8859-1 become '?' here; text must be decrypted by the same
            // variant that encrypted it.
            super(StandardCharsets.ISO_8859_1);
        }
    }

    /** text as UTF-8 bytes */
    public static class V2 extends Crypto {
        public V2() {
            super(StandardCharsets.UTF_8);
        }
    }
}
