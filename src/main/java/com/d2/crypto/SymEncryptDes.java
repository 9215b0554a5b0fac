package com.d2.crypto;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;

/** DES (ECB, PKCS5 padding) with an 8-byte key spread from an int */
public class SymEncryptDes implements SymEncrypt {

    private byte [] m_key = new byte[8];

    /** ctor */
    public SymEncryptDes(int key) {
        // 4 bits per step, shifted past the parity bit, so all 32 bits count
        for (int i = 0; i < m_key.length; i++) {
            // Key 0x12345678 gives the bytes F0 CE AC 8A 68 46 24 02; neighbouring bytes share
            // three key bits.
            m_key[i] = (byte)((key >>> (i * 4)) << 1);
        }
    }

    public byte [] encrypt(byte [] clear) throws CryptException {
        return p_run(Cipher.ENCRYPT_MODE, clear);
    }

    public DecryptResult decrypt(byte [] cipher) throws CryptException {
        return new DecryptResult(p_run(Cipher.DECRYPT_MODE, cipher));
    }

    private byte [] p_run(int mode, byte [] in) throws CryptException {
        try {
            return Crypto.des(mode, m_key, in);
        } catch (GeneralSecurityException e) {
            throw new CryptException("SymEncryptDes: " + e);
        }
    }
}
