package com.d2.crypto;

import com.d2.util.HexUtil;

/**
 * Encodes bytes as hex...
 *
 */
public class HexEncoder implements Encoder {

    /** ctor */
    public HexEncoder() {
    }

    /** returns hex string */
    public String makeLegible(byte illegible[]) {
        return HexUtil.toHex(illegible);
    }

    /** returns back to actual byte array from hex string */
    public byte [] makeIllegible(String legible) {
        // Bad-input behavior comes from HexUtil.fromHex; NumberEncryptor converts only
        // IllegalArgumentException into CryptException.
        return HexUtil.fromHex(legible);
    }
}
