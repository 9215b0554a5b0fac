/*
 * Converts bytes to lowercase hex and back, with two digits per byte.
 */
package com.d2.util;

public class HexUtil {
    /** Lower case hex. */
    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            // The high nibble comes first, and the masks undo sign extension: byte -2 gives "fe".
            sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] fromHex(String s) {
        // An odd-length string drops its last character.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
