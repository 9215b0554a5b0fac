/*
 * Folds a name's ISO-8859-1 bytes into the SECRET seed to get an int key and a one-byte fragment;
 * chars outside that charset become '?'.
 */
package com.d2.crypto;

import java.nio.charset.StandardCharsets;

/** version 1: key and fragment from the name's ISO-8859-1 bytes */
public class Ver1EncryptStrategy implements EncryptStrategy {

    public int nameToKey(String name) {
        int key = SECRET;
        for (byte b : name.getBytes(StandardCharsets.ISO_8859_1)) {
            key = key * 31 + (b & 0xff);
        }
        return key;
    }

    public byte getNameFragmentByte(String name) {
        int f = SECRET;
        for (byte b : name.getBytes(StandardCharsets.ISO_8859_1)) {
            // Unlike in nameToKey, bytes are added signed here, so a char above 0x7F lowers the
            // sum.
            f += b;
        }
        return (byte)f;
    }

    public byte getVersion() {
        return VERSION1;
    }
}
