/*
 * Serializable integer sample paired with a timestamp. The timestamp is passed through
 * TimeUtil.truncateMillis on construction, and two samples are equal when both the truncated
 * timestamp and the value match.
 */
package com.d2.core.client.esm;

import com.d2.util.TimeUtil;

import java.io.Serializable;

public class EsmValue implements Serializable {

    /**
     * timestamp stored as number of milliseconds since midnight Jan 1, 1970
     * UTC. See also <code>System.currentTimeMillis()</code>.
     */
    private long         m_timestamp;
    private int          m_value;

    public EsmValue(int value, long timestamp) {
        m_value = value;
        // Both constructors pass through here, so every stored timestamp is truncated, including
        // the current time used by the one-argument constructor.
        setTimestamp(timestamp);
    }

    public EsmValue(int value) {
        this(value, System.currentTimeMillis());
    }

    public long getTimestamp() {
        return m_timestamp;
    }

    public int getValue() {
        return m_value;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof EsmValue))
            return false;

        EsmValue value = (EsmValue) obj;

        // Both sides hold timestamps that were already truncated, so raw times differing only in
        // the part that truncateMillis removes compare equal.
        if (value.m_timestamp != m_timestamp)
            return false;

        return value.m_value == m_value;
    }

    /**
     * Sets value's timestamp, with its milliseconds truncated
     * by TimeUtil.truncateMillis
     */
    private void setTimestamp(long timestamp) {
        m_timestamp = TimeUtil.truncateMillis(timestamp);
    }

    @Override
    public int hashCode() {
        // The cast applies to m_timestamp before the multiply and keeps only its low 32 bits. For
        // example, timestamp 2000 and value 7 give 2000 * 37 + 7 = 74007.
        return (int) m_timestamp * 37 + m_value;
    }

    @Override
    public String toString() {
        return "value=" + m_value + ":timestamp=" + m_timestamp;
    }
}
