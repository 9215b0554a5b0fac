package com.d2.db.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.d2.crypto.CryptoMap;
import com.d2.util.PropsFile;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

import org.junit.Test;

/**
 * The legacy pool on MariaDB: growth and limit, the health check, and crypto keys read
 * at start (on H2, since KEYS is reserved in MariaDB).
 */
public class DbConnPoolTest {

    /**
     * Builds a MariaDB login config under the prefix. extra holds name/value pairs, and a pair
     * overrides a default of the same name; an odd count throws ArrayIndexOutOfBoundsException.
     */
    static DbConnConfigFile config(String prefix, String hosts, String... extra) {
        Properties p = new Properties();
        p.setProperty(prefix + ".JDBCDRIVER", "com.mysql.cj.jdbc.Driver");
        p.setProperty(prefix + ".JDBCURL", "jdbc:mysql:");
        p.setProperty(prefix + ".DBHOST", hosts);
        p.setProperty(prefix + ".DBNAME", "d2test");
        p.setProperty(prefix + ".DBUSERNAME", "d2");
        p.setProperty(prefix + ".DBPASSWORD", "d2");
        for (int i = 0; i < extra.length; i += 2) {
            p.setProperty(prefix + "." + extra[i], extra[i + 1]);
        }
        return new DbConnConfigFile(new PropsFile(p), prefix);
    }

    /** Rule: the pool opens one connection, grows to MAXCONNS, then makes callers wait for a returned one. */
    @Test
    public void growthAndLimit() throws Exception {
        final DbConnPool pool = new DbConnPoolImpl(config("dbtg", "127.0.0.1:3306", "MAXCONNS", "2"), null);
        // A new pool opens one connection up front.
        assertTrue(pool.toString().endsWith("goodConns=1"));
        Connection c1 = pool.getConnBlock();
        Connection c2 = pool.getConnBlock();
        assertNotSame(c1, c2);
        assertTrue(pool.toString().endsWith("goodConns=2"));
        final Connection[] third = new Connection[1];
        Thread t = new Thread(() -> {
            third[0] = pool.getConnBlock();
            pool.putConn(third[0]);
        });
        t.start();
        // Half a second is enough to see the thread blocked at MAXCONNS 2.
        t.join(500);
        assertTrue("waits at the limit", t.isAlive());
        // Returning c1 wakes the waiter, which gets that same connection rather than a new one.
        pool.putConn(c1);
        t.join(5000);
        assertSame(c1, third[0]);
        assertTrue(pool.toString().endsWith("goodConns=2"));
        // A bad connection is closed instead of reused, while the good count stays at 2.
        pool.putBadConn(c2);
        assertTrue(c2.isClosed());
        assertTrue(pool.toString().endsWith("goodConns=2"));
        pool.close();
    }

    /**
     * Two hosts with the health check on; a fresh primary-mode failover file puts the secondary first.
     * The check runs every 30 s in a private thread class, so the test runs it by reflection. The secondary is
     * down, so the first check's connection is in error; once the primary is active again, the next check
     * replaces it.
     */
    @Test
    public void healthCheck() throws Exception {
        File f = new File("dbth_failover");
        try (FileWriter w = new FileWriter(f)) {
            // The current time makes the file fresh, and mode 0 is the primary mode.
            w.write(System.currentTimeMillis() + " 0\n");
        }
        // Port 1 keeps the secondary down.
        DbConnConfigFile cfg = config("dbth", "127.0.0.1:3306 127.0.0.1:1", "healthCheckEnabled", "true");
        DbConnPool pool = new DbConnPoolImpl(cfg, null);
        assertTrue(cfg.isInFailOverMode());
        // The pool consumes the failover file at start.
        assertFalse(f.exists());
        Thread check = null;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("HealthCheckThread:dbth")) check = t;
        }
        assertNotNull(check);
        Method doCheck = check.getClass().getDeclaredMethod("p_doCheck");
        doCheck.setAccessible(true);
        doCheck.invoke(check);
        // Marks the primary active again so that the second check replaces the connection left in
        // error.
        cfg.setInFailOverMode(false);
        doCheck.invoke(check);
        // The check thread is an inner class of DbHealthCheck; its outer instance holds m_conn.
        Field outer = check.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        Field conn = DbHealthCheck.class.getDeclaredField("m_conn");
        conn.setAccessible(true);
        Object healthConn = conn.get(outer.get(check));
        Field result = healthConn.getClass().getDeclaredField("m_connResult");
        result.setAccessible(true);
        assertTrue(((ConnResult) result.get(healthConn)).getConn().isValid(1));
        DbRequest req = new DbRequest(pool);
        SQLResultSet rs = req.execute("SELECT 1 FROM DUAL");
        assertTrue(rs.next());
        req.close();
    }

    /** KEYS rows read with the key login go into CryptoMap. */
    @Test
    public void cryptoKeys() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the setup connection closes,
        // so readInKeys still finds the table.
        String url = "jdbc:h2:mem:dbtkeys;DB_CLOSE_DELAY=-1";
        try (Connection c = DriverManager.getConnection(url, "keyuser", "keypwd");
             Statement s = c.createStatement()) {
            s.execute("CREATE TABLE KEYS (KEY_NAME VARCHAR(32), KEY_VALUE VARCHAR(32))");
            s.execute("INSERT INTO KEYS VALUES ('dbtcard', '0123456789abcdef')");
        }
        // Before the keys are read, an unknown key name leaves the text unencrypted.
        assertEquals("4111", CryptoMap.encrypt("4111", "dbtcard"));
        CryptoKeyHelper.readInKeys("keyuser", "keypwd", 2, url, new DbConnFactoryImpl("org.h2.Driver", new DbOpsMySql()));
        String enc = CryptoMap.encrypt("4111", "dbtcard");
        assertNotEquals("4111", enc);
        assertEquals("4111", CryptoMap.decrypt(enc, "dbtcard"));
    }
}
