/*
 * Callback that QueueThread calls once per item taken from its queue, on its own thread.
 */
package com.d2.util.collection;

public interface QueueListener {
    void process(Object obj);
}
