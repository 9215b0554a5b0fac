/*
 * Hashes strings or byte arrays with MD5 and returns the digest as hex; null input is rejected.
 */
package com.d2.crypto;

import com.d2.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 as lower-case hex; a string is hashed as its UTF-8 bytes */
public class DefMD5Encoder implements MD5Encoder {

    public String encode(String s) {
        if (s == null) {
            throw new IllegalArgumentException("null string");
        }
        return encode(s.getBytes(StandardCharsets.UTF_8));
    }

    public String encode(byte[] bytes) {
        if (bytes == null) {
            throw new IllegalArgumentException("null bytes");
        }
        try {
            // A new digest object is made for each call, so concurrent callers share no state;
            // every Java platform must provide MD5, so the catch is not expected to run.
            return HexUtil.toHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
