/*
 * Holds a pool connection past a one-second blockage timeout, runs one reporting pass of the
 * metrics writer by reflection, and reads the recorded blockage back from the test ESM server.
 */
package com.d2.db.core;

import static org.junit.Assert.assertTrue;

import com.d2.core.client.esm.ProcessId;
import com.d2.core.serv.esm.EsmTestServer;

import java.lang.reflect.Method;
import java.lang.reflect.Field;
import java.sql.Connection;

import org.junit.Test;

/** A MariaDB pool's blockage, reported by DbConnMetricsWriter, reaches the ESM server on 7410. */
public class DbConnMetricsWriterEsmTest {
    @Test
    public void poolBlockageReachesEsm() throws Exception {
        EsmTestServer.start();
        EsmTestServer.enableClient();
        // A fresh process id keeps this run's metric name apart from earlier runs.
        String pid = "blockage-" + System.nanoTime();
        ProcessId.set(pid);
        DbConnPool pool = new DbConnPoolImpl(DbConnPoolTest.config("dbtm", "127.0.0.1:3306", "BLOCKAGE_TIMEOUT_SECS", "1"), null);
        Connection c = pool.getConnBlock();
        // 1100 ms is longer than the 1-second timeout, which is why the assertion expects at least
        // 1100.
        Thread.sleep(1100);
        pool.putConn(c);
        pool.close();

        // the writer thread reports every 5 minutes: run its pass now
        DbConnMetricsWriter writer = DbConnMetricsWriter.instance();
        Field f = DbConnMetricsWriter.class.getDeclaredField("m_thread");
        f.setAccessible(true);
        Object thread = f.get(writer);
        Method m = thread.getClass().getDeclaredMethod("p_doit");
        m.setAccessible(true);
        m.invoke(thread);

        String held = EsmTestServer.values("resource", "dbconn." + pid + ".127-d2test.blockage", true);
        assertTrue(held, Integer.parseInt(held) >= 1100);
    }
}
