/*
 * Supplies the key, name-check byte and version byte that CodeEncryptor puts into its plaintext.
 */
package com.d2.crypto;

public interface EncryptStrategy {

    public final static int SECRET = 10042;
    public final static byte VERSION1 = 1;
    public final static byte VERSION2 = 2;

    public int nameToKey(String name);

    public byte getNameFragmentByte(String name);
    
    public byte getVersion();
}
