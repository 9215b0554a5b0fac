package com.d2.db.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.d2.core.client.esm.ProcessId;
import com.d2.core.serv.esm.EsmTestServer;

import java.lang.reflect.Method;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

/** DbConnMetricsWriter's report reaches the ESM server on 7410. */
public class DbConnMetricsWriterEsmTest {
    @Test
    public void metricsReachEsm() throws Exception {
        EsmTestServer.start();
        EsmTestServer.enableClient();
        String pid = "job5-" + System.nanoTime();
        ProcessId.set(pid);
        DbConnMetricsTracker tracker = new DbConnMetricsTracker(1, Arrays.asList("127.0.0.1"), "esm", null);
        tracker.connRetrieved();
        Thread.sleep(30);
        tracker.connReturned();
        DbConnMetricsWriter writer = DbConnMetricsWriter.instance();
        writer.register(tracker);

        // the writer thread reports every 5 minutes: run its pass now
        Field f = DbConnMetricsWriter.class.getDeclaredField("m_thread");
        f.setAccessible(true);
        Object thread = f.get(writer);
        Method m = thread.getClass().getDeclaredMethod("p_doit");
        m.setAccessible(true);
        m.invoke(thread);

        String key = "dbconn." + pid + ".127-esm.";
        assertTrue(Integer.parseInt(EsmTestServer.values("resource", key + "blockage", true)) >= 30);
        assertEquals("0", EsmTestServer.values("resource", key + "wait-count-1", true));
        assertEquals("0", EsmTestServer.values("resource", key + "wait-count-5", true));
    }
}
