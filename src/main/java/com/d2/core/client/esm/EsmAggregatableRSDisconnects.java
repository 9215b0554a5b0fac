/*
 * Aggregation payload that carries a disconnect count and the time the object was built, tagged
 * RS_DISCONNECTS. No setters change either field after construction, and both fields are
 * serialized with the object.
 */
package com.d2.core.client.esm;

public class EsmAggregatableRSDisconnects implements EsmAggregatable {

    /**
     * timestamp stored as number of milliseconds since midnight Jan 1, 1970
     * UTC. See also <code>System.currentTimeMillis()</code>.
     */
    private long         m_timestamp      = System.currentTimeMillis();
    private long         m_count;

    public EsmAggregatableRSDisconnects(long count) {
        m_count = count;
    }

    @Override
    public AggregatableId getId() {
        return AggregatableId.RS_DISCONNECTS;
    }

    public long getCount() {
        return m_count;
    }

    public long getTimestamp() {
        return m_timestamp;
    }

    @Override
    public String toString() {
        // For example, timestamp 1000 and count 3 give ts=1000:count=3.
        return "ts=" + m_timestamp + ":count=" + m_count;
    }
}
