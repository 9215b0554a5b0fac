/*
 * add enqueues on the caller's thread while run, on this thread, takes items one at a time, so one
 * QueueThread never calls its listener concurrently.
 */
package com.d2.util.collection;

import com.d2.util.log.GlobalLog;

/**
 * A (non-daemon) worker thread, started by the constructor, that hands each queued item to its
 * listener in order.
 */
public class QueueThread extends Thread {
    private final QueueListener m_listener;
    private final QueueList m_queue;

    public QueueThread(QueueListener listener, String name) {
        this(listener, new QueueList(), name);
    }

    public QueueThread(QueueListener listener, QueueList queue, String name) {
        super(name);
        m_listener = listener;
        m_queue = queue;
        // start comes last so run never sees unassigned fields.
        start();
    }

    public void add(Object obj) {
        m_queue.add(obj);
    }

    public int size() {
        return m_queue.size();
    }

    public void run() {
        while (true) {
            Object obj;
            try {
                // Blocks while the queue is empty; an interrupt ends the thread and leaves any
                // queued items unprocessed.
                obj = m_queue.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                m_listener.process(obj);
            } catch (Throwable t) {
                // Throwables from the listener, errors included, are logged and the loop goes on
                // to the next item.
                GlobalLog.eh(t);
            }
        }
    }
}
