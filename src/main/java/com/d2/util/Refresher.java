package com.d2.util;

/** True on the first call, then at most once per period. */
public class Refresher {
    private final long m_period;
    private long m_last;
    private boolean m_first = true;

    public Refresher(long ms) {
        m_period = ms;
    }

    public synchronized boolean shouldRefresh() {
        long now = System.currentTimeMillis();
        // m_first makes the first call true whatever the clock says.
        if (m_first || now - m_last >= m_period) {
            m_first = false;
            // The period restarts from this call, not from the previous due time.
            m_last = now;
            return true;
        }
        return false;
    }
}
