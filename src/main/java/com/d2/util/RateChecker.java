package com.d2.util;

/**
 * Tells when count events fall within one period; the count then restarts.
 */
public class RateChecker {
    private final long[] m_times;
    private int m_added;

    private final int m_period;

    public RateChecker(int periodMs, int count) {
        m_period = periodMs;
        m_times = new long[count];
    }

    public synchronized boolean add(long now) {
        // A ring of the last count times; m_added counts events since the last reset.
        m_times[m_added++ % m_times.length] = now;
        // the oldest of the last count events is in the slot written next
        if (m_added >= m_times.length && now - m_times[m_added % m_times.length] < m_period) {
            // After a reset, count new events must fill the ring again before the next true. For
            // example, with count 3 and period 1000, times 0, 400 and 900 give true at 900.
            m_added = 0;
            return true;
        }
        return false;
    }
}
