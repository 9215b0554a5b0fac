package com.d2.crypto;

/**
 * Abstraction of MD5 hashing functionality, byte[]->String, String->String
 *
 */
public interface MD5Encoder {

    /**
     * @param s the string to hash, never null
     * @return the hex md5 hash code
     * @throws IllegalArgumentException if any arg is null
     */
    String encode(String s);


    /**
     * @param bytes the bytes to hash, never null
     * @return a hex code for the given bytes
     * @throws IllegalArgumentException if any arg is null
     */
    String encode(byte[] bytes);
}
