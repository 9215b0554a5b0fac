/*
 * Aggregation payload that records which service timed out and the time the object was built,
 * tagged TIMEOUT. Both fields are serialized with the object.
 */
package com.d2.core.client.esm;

import com.d2.core.client.service.ServiceId;

public class EsmAggregatableTimeout implements EsmAggregatable {

    /**
     * timestamp stored as number of milliseconds since midnight Jan 1, 1970
     * UTC. See also <code>System.currentTimeMillis()</code>.
     */
    private long         m_timestamp      = System.currentTimeMillis();
    private ServiceId    m_serviceId;

    public EsmAggregatableTimeout(ServiceId serviceId) {
        m_serviceId = serviceId;
    }

    @Override
    public AggregatableId getId() {
        return AggregatableId.TIMEOUT;
    }

    public ServiceId getServiceId() {
        return m_serviceId;
    }

    public long getTimestamp() {
        return m_timestamp;
    }

    @Override
    public String toString() {
        // For a service id that prints as X and timestamp 500, this gives X:ts=500. A null service
        // id prints as null.
        return m_serviceId + ":ts=" + m_timestamp;
    }
}
