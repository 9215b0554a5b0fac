/*
 * Immutable dotted key split into 1-based tokens once at construction; equality, hashing and
 * ordering all use the full string.
 */
package com.d2.core.client;

import java.io.Serializable;

/**
 * A dotted hierarchical key, e.g. "dbconn.host.pool"; tokens are numbered from 1.
 */
public class CompoundKey implements Serializable, Comparable {
    private final String mValue;
    private final String[] mTokens;

    public CompoundKey(String value) {
        if (value == null) {
            throw new IllegalArgumentException("CompoundKey: value == null");
        }
        mValue = value;
        // An empty value has no tokens; the -1 limit keeps empty tokens, so "a..b" has three and
        // "a." has two.
        mTokens = value.length() == 0 ? new String[0] : value.split("\\.", -1);
    }

    /** A new key with token appended; this key is unchanged. */
    public CompoundKey appendKey(String token) {
        // Builds from the joined string, so the new key is split again, e.g. "dbconn.host" plus
        // "pool" has three tokens.
        return new CompoundKey(mValue + "." + token);
    }

    public String getKeyValue() {
        return mValue;
    }

    public int getNumOfTokens() {
        return mTokens.length;
    }

    public String getKeyAtLevel(int level) {
        // Level 1 is the first token; level 0 or above the count throws
        // ArrayIndexOutOfBoundsException.
        return mTokens[level - 1];
    }

    /** Tokens from..to joined by dots; empty when to < from. */
    public String getSubKey(int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i <= to; i++) {
            // For "dbconn.host.pool", getSubKey(2, 3) appends "host", then ".pool", giving
            // "host.pool".
            sb.append(i > from ? "." : "").append(mTokens[i - 1]);
        }
        return sb.toString();
    }

    public boolean equals(Object o) {
        return o instanceof CompoundKey && mValue.equals(((CompoundKey) o).mValue);
    }

    public int hashCode() {
        return mValue.hashCode();
    }

    public int compareTo(Object o) {
        // Orders by string comparison; a non-CompoundKey argument throws ClassCastException.
        return mValue.compareTo(((CompoundKey) o).mValue);
    }

    public String toString() {
        return mValue;
    }
}
