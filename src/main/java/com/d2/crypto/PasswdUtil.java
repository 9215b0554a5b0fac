package com.d2.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/** obfuscated config passwords: Crypto.V2 keyed by the MD5 of the OBFUSCATE value */
public class PasswdUtil {

    /** decrypts a value made by encrypt with the same key; null gives null */
    public static String decrypt(String value, String obfuscateKey) {
        // null passes through here; encrypt has no such check.
        return value == null ? null : p_crypto(obfuscateKey).decrypt(value);
    }

    /** counterpart of decrypt, to make config values */
    public static String encrypt(String value, String obfuscateKey) {
        return p_crypto(obfuscateKey).encrypt(value);
    }

    private static Crypto p_crypto(String obfuscateKey) {
        try {
            Crypto c = new Crypto.V2();
            // MD5 gives 16 bytes; Crypto.init keeps only the first 8 as the DES key.
            c.init(MessageDigest.getInstance("MD5").digest(obfuscateKey.getBytes(StandardCharsets.UTF_8)));
            return c;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
