/*
 * Pairs an ESM key with its value; the key must be non-null, the value may be null.
 */
package com.d2.core.client.esm;

import java.io.Serializable;

/**
 * An ESM key and its value.
 */
public class EsmData implements Serializable {

    private EsmKey   m_key;
    private EsmValue m_value;

    public EsmData(EsmKey key, EsmValue value) {

        if (key == null)
            throw new IllegalArgumentException("key is null!");
        m_key = key;
        m_value = value;
    }

    public EsmKey getKey() {
        return m_key;
    }

    public EsmValue getValue() {
        return m_value;
    }

    @Override
    public String toString() {
        // A null value prints as "null".
        return "key=" + m_key + ":value=" + m_value;
    }
}
