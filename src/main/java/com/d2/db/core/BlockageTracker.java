/*
 * Measures how long each thread holds a connection: connRetrieved pushes the current time onto the
 * calling thread's stack, and connReturned pops it and records a blockage when the hold is longer
 * than the timeout. Events build up until getAndClearEvents takes them. Every method locks the
 * tracker.
 */
package com.d2.db.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Records connections held longer than a timeout. Each thread keeps a stack of the times it
 * retrieved connections.
 */
class BlockageTracker
{
    private int m_timeoutMsecs;
    private Map<Thread, LinkedList<Long>> m_retrieved = new HashMap<Thread, LinkedList<Long>>();
    private List<Data> m_events = new ArrayList<Data>();

    BlockageTracker(int timeoutMsecs)
    {
        m_timeoutMsecs = timeoutMsecs;
    }

    synchronized void connRetrieved()
    {
        LinkedList<Long> stack = m_retrieved.get(Thread.currentThread());
        if (stack == null)
        {
            stack = new LinkedList<Long>();
            m_retrieved.put(Thread.currentThread(), stack);
        }
        // Newest first, so nested retrievals pair last in, first out: retrieved at 1000 and 1200,
        // a return at 1500 pops 1200 and counts 300 ms.
        stack.addFirst(System.currentTimeMillis());
    }

    synchronized void connReturned()
    {
        LinkedList<Long> stack = m_retrieved.get(Thread.currentThread());
        if (stack == null)
        {
            // A return on a thread with no open retrieval, for example one closing a connection
            // another thread took, is ignored.
            return;
        }
        long retrievedAt = stack.removeFirst();
        if (stack.isEmpty())
        {
            m_retrieved.remove(Thread.currentThread());
        }
        long held = System.currentTimeMillis() - retrievedAt;
        // A timeout of zero or less records nothing; with a timeout of 250, the 300 ms hold above
        // becomes the event (300, 1200).
        if (m_timeoutMsecs > 0 && held > m_timeoutMsecs)
        {
            m_events.add(new Data((int) held, retrievedAt));
        }
    }

    synchronized List<Data> getAndClearEvents()
    {
        List<Data> events = m_events;
        // Swapping in a new list leaves the caller as the only holder of the old one.
        m_events = new ArrayList<Data>();
        return events;
    }

    /**
     * One blockage: how long the connection was held, and when it was retrieved.
     */
    static class Data
    {
        private int m_duration;
        private long m_timestamp;

        Data(int duration, long timestamp)
        {
            m_duration = duration;
            m_timestamp = timestamp;
        }

        int getDuration()
        {
            return m_duration;
        }

        long getTimestamp()
        {
            return m_timestamp;
        }
    }
}
