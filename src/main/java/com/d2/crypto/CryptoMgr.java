package com.d2.crypto;

import javax.crypto.spec.SecretKeySpec;

/** holds a secret key for the algorithm mAlg */
public abstract class CryptoMgr {

    protected String mAlg;
    protected SecretKeySpec mKey;

    /** derives the key bytes from key and calls init(byte[]) */
    public abstract void init(long key);

    public void init(byte[] key) {
        // mAlg must be set first; SecretKeySpec rejects a null algorithm or an empty key.
        mKey = new SecretKeySpec(key, mAlg);
    }
}
