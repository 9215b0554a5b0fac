/*
 * Gives a string's Metaphone key through one shared commons-codec encoder.
 */
package com.d2.util;

public class Metaphone {
    private static final org.apache.commons.codec.language.Metaphone s_mp =
        new org.apache.commons.codec.language.Metaphone();

    public static String metaPhone(String s) {
        return s_mp.metaphone(s);
    }
}
