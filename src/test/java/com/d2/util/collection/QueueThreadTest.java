/*
 * Checks that QueueThread passes each added item to its listener in the order added and keeps
 * going after the listener throws. A latch of four makes the test wait, for up to 5 seconds, until
 * every item has been processed.
 */
package com.d2.util.collection;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class QueueThreadTest {

    @Test
    public void deliversInOrderAndSurvivesAFailingItem() throws Exception {
        // The queue thread fills got; every add comes before a countDown, so after await returns,
        // the test thread sees all of them.
        final List<Object> got = new ArrayList<Object>();
        final CountDownLatch done = new CountDownLatch(4);
        QueueThread q = new QueueThread(new QueueListener() {
            @Override
            public void process(Object obj) {
                got.add(obj);
                done.countDown();
                // The item is recorded before the throw, and the arrival of 3 and 4 afterwards
                // shows that the thread survived the exception.
                if ("bad".equals(obj)) {
                    throw new RuntimeException("test: bad item");
                }
            }
        }, "QueueThreadTest");
        for (Object o : new Object[] {1, "bad", 3, 4}) {
            q.add(o);
        }
        assertEquals(true, done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(1, "bad", 3, 4), got);
    }
}
