package com.d2.crypto;

/** thrown when bytes cannot be encrypted or decrypted */
public class CryptException extends Exception {

    /**
     * Carries only the text of the underlying exception, not the exception itself.
     */
    public CryptException(String msg) {
        super(msg);
    }
}
