package com.d2.util;

/**
 * Byte helpers of the ENCODE=1 passwords. DecodeBuf is a keyed XOR stream, so it is its own inverse.
 */
public class Tools {
    public static byte[] DecodeBuf(byte[] buf, int key) {
        byte[] out = new byte[buf.length];
        int k = key;
        for (int i = 0; i < buf.length; i++) {
            // int overflow wraps modulo 2^32, and the key steps before the first byte. Each byte
            // uses bits 16 to 23 of k.
            k = k * 1103515245 + 12345;
            out[i] = (byte) (buf[i] ^ (k >>> 16));
        }
        return out;
    }

    /** A big-endian int at off. */
    public static int ReadInt(byte[] b, int off) {
        // off+3 must lie within b.
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }
}
