package com.d2.crypto;

/** symmetric encryption of byte arrays */
public interface SymEncrypt {
    /**
     * Implementations report cipher failures as CryptException.
     */
    byte [] encrypt(byte [] clear) throws CryptException;
    DecryptResult decrypt(byte [] cipher) throws CryptException;
}
