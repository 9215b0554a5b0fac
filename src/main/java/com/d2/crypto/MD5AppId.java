package com.d2.crypto;

/**
 * Markers for applications/usages with various MD5 hashing requirements.
 *
 */
public enum MD5AppId {
    /**
     * Each new constant needs a case in MD5EncoderFactory.factory, otherwise factory returns null
     * for it.
     */
    DEF; //default
}
