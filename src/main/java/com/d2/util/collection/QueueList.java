package com.d2.util.collection;

import java.util.concurrent.LinkedBlockingQueue;

/** A blocking FIFO. */
public class QueueList extends LinkedBlockingQueue<Object> {
}
