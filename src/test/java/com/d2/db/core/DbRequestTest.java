/*
 * Exercises DbRequest against a real MariaDB table and stored procedure, both created once for the
 * class. It then checks retry, mapping and connection-handling rules using dynamic proxies that
 * implement the pool, statement and connection interfaces. The shared pool and request factory are
 * set up before any test runs. The helper qty opens its own request to read a row back. Tests
 * share the one table, so each works on its own ids (1–3, 20–23, 30–31, 40–41, 50, 60–61) and
 * their rows do not collide. Requests must be closed to hand their connection back, which several
 * assertions check.
 */
package com.d2.db.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.d2.serv.ServerPublic.JavaLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import javax.sql.rowset.serial.SerialBlob;

import com.mysql.cj.jdbc.MysqlDataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests, prepared and callable statements and LocalTransaction on MariaDB (alias dbt in db.props),
 * and the rules they rest on.
 */
public class DbRequestTest {

    /**
     * Shared by every test. The pool comes from the alias dbt, and nothing in this class closes
     * it.
     */
    private static DbConnPool sPool;
    private static DbRequestFactory sFactory;

    @BeforeClass
    public static void setUp() throws Exception {
        sPool = DbConnPoolFactory.instance().getConnPool("dbt");
        sFactory = new DbRequestFactory(sPool, new JavaLog());
        DbRequest req = sFactory.createRequest();
        // DDL statements update no rows, which the default expectation of exactly one row would
        // reject.
        req.setExpectedUpdates(DbRequest.IGNORE_UPDATE_COUNT);
        // Dropping first lets the class run again on a database that still holds an earlier table.
        req.executeUpdate("DROP TABLE IF EXISTS dbt_item");
        req.executeUpdate("CREATE TABLE dbt_item (id INT PRIMARY KEY, name VARCHAR(40), qty INT)");
        req.executeUpdate("DROP PROCEDURE IF EXISTS dbt_addone");
        // The procedure returns its input plus one through the OUT argument; storedProcedure
        // relies on this.
        req.executeUpdate("CREATE PROCEDURE dbt_addone(IN a INT, OUT b INT) SET b = a + 1");
        req.close();
    }

    private static int qty(int id) throws DbException {
        DbRequest req = sFactory.createRequest();
        SQLResultSet rs = req.execute("SELECT qty FROM dbt_item WHERE id = " + id);
        // -1 marks a missing row, which is how the tests detect rolled-back inserts.
        int qty = rs.next() ? rs.getInt("qty") : -1;
        req.close();
        return qty;
    }

    /** Query, update, commit and rollback through DbRequest; close puts the connection back. */
    @Test
    public void queryUpdateCommitRollback() throws Exception {
        // Built on the pool directly. The insert made before beginTransaction survives the later
        // rollback, as qty(1) reading 10 shows.
        DbRequest req = new DbRequest(sPool);
        assertEquals(1, req.executeUpdate("INSERT INTO dbt_item VALUES (1, 'one', 10)"));
        SQLResultSet rs = req.execute("SELECT name, qty FROM dbt_item WHERE id = 1");
        rs.next();
        assertEquals("one", rs.getString("name"));
        assertEquals(10, rs.getInt(2));
        req.beginTransaction();
        req.executeUpdate("UPDATE dbt_item SET qty = 11 WHERE id = 1");
        req.rollback();
        req.close();
        // No connection is still handed out once the request is closed.
        assertNull(sPool.getSuppliedConnection());
        assertEquals(10, qty(1));

        // The update can be committed without calling beginTransaction on this request.
        req = sFactory.createTransaction();
        req.executeUpdate("UPDATE dbt_item SET qty = 12 WHERE id = 1");
        req.commit();
        req.close();
        assertEquals(12, qty(1));

        // a quote in a value given through getNullable stays inside the literal
        req = sFactory.createRequest();
        req.executeUpdate("INSERT INTO dbt_item VALUES (2, " + DBConn.getNullable("O'Brien") + ", 2)");
        SQLResultSet q = req.execute("SELECT name FROM dbt_item WHERE id = 2");
        q.next();
        assertEquals("O'Brien", q.getString(1));
        // a second close hands the connection back only once
        req.close();
        req.close();
        // With only two connections, a doubled return would let the two getConnBlock calls below
        // yield the same object.
        DbConnPool pool = new DbConnPoolImpl(DbConnPoolTest.config("dbtc", "127.0.0.1:3306", "MAXCONNS", "2"), null);
        req = new DbRequest(pool);
        req.close();
        req.close();
        assertNotSame(pool.getConnBlock(), pool.getConnBlock());
        pool.close();

        // a request that wraps a statement runs its transaction on the statement's connection
        Connection c = sPool.getConnBlock();
        req = new DbRequest(sPool, c.createStatement(), true);
        req.executeUpdate("INSERT INTO dbt_item VALUES (3, 'wrapped', 3)");
        req.rollback();
        sPool.putConn(c);
        // Row 3 is absent, so the rollback reached the wrapped statement's connection.
        assertEquals(-1, qty(3));
    }

    /**
     * Rule: an open transaction is rolled back when its connection goes back to either pool; commit on a closed
     * connection throws, and the MySQL dialect reads the driver's error as a closed connection.
     */
    @Test
    public void openTransactionsOnReturn() throws Exception {
        MysqlDataSource ds = new MysqlDataSource();
        ds.setURL("jdbc:mysql://127.0.0.1:3306/d2test");
        ds.setUser("d2");
        ds.setPassword("d2");
        // Covers both the configured pool and a pool built over a plain JDBC DataSource.
        DbConnPool[] pools = {sPool, new DbConnPoolDataSourceImpl(ds)};
        for (int i = 0; i < pools.length; i++) {
            Connection c = pools[i].getConnBlock();
            c.setAutoCommit(false);
            // One id per pool, 60 and 61. With auto-commit off, the insert is still uncommitted
            // when the connection goes back.
            c.createStatement().executeUpdate("INSERT INTO dbt_item VALUES (" + (60 + i) + ", 'open', 1)");
            pools[i].putConn(c);
            assertEquals(-1, qty(60 + i));
        }
        Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/d2test", "d2", "d2");
        c.setAutoCommit(false);
        // Closed directly, outside any pool, so DBConn.commit meets a connection that is already
        // closed.
        c.close();
        try {
            DBConn.commit(c);
            fail("commit on a closed connection");
        } catch (Exception e) {
            // The caught exception must be the driver's SQLException as thrown; the cast fails for
            // anything else.
            assertTrue(new DbOpsMySql().isConnectionClosedError((SQLException) e));
        }
    }

    /** Registered and ad hoc prepared statements, DBArgList, and a batch inside a transaction. */
    @Test
    public void preparedStatementsAndBatch() throws Exception {
        DbRequest req = sFactory.createRequest();
        // Registered under a name. The same name resolves again in the transaction below, which is
        // a new request.
        req.registerPreparedStatement("dbtIns", "INSERT INTO dbt_item VALUES (?, ?, ?)");
        DBPreparedStatement ps = req.getPreparedStatement("dbtIns");
        DBArgList args = new DBArgList();
        args.add(20);
        args.add("twenty");
        // qty is bound as SQL NULL of INTEGER type. JDBC's getInt reads NULL as 0, hence the 0
        // asserted below.
        args.addNull(Types.INTEGER);
        ps.bindVariables(args.getDBArgs());
        assertEquals(1, req.executePreparedUpdate(ps));
        try {
            // A batch is refused outside a transaction even though the statement itself is valid.
            req.executePreparedBatch(ps);
            fail("a batch needs a transaction");
        } catch (DbException e) {
            assertEquals(DbException.TRANSACTION_REQUIRED_ERROR, e);
        }
        DBPreparedStatement sel = req.prepareStatement("SELECT name, qty FROM dbt_item WHERE id = ?");
        sel.setInt(1, 20);
        SQLResultSet rs = req.executePrepared(sel);
        rs.next();
        assertEquals("twenty", rs.getString(1));
        assertEquals(0, rs.getInt(2));
        req.close();

        req = sFactory.createTransaction();
        ps = req.getPreparedStatement("dbtIns");
        for (int i = 21; i <= 23; i++) {
            ps.setInt(1, i);
            ps.setString(2, "n" + i);
            ps.setInt(3, i);
            ps.addBatch();
        }
        // Three rows are queued, so three updated rows must be expected instead of the default
        // one.
        req.setExpectedUpdates(3);
        assertEquals(3, req.executePreparedBatch(ps).length);
        req.commit();
        req.close();
        // The last batched row, id 23, was stored with qty 23.
        assertEquals(23, qty(23));
    }

    /** A stored procedure with IN and OUT arguments; close() hands the connection back. */
    @Test
    public void storedProcedure() throws Exception {
        DbRequest req = sFactory.createRequest();
        req.registerCallableStatement("dbtAddOne", "{call dbt_addone(?, ?)}");
        DbCallableStatement cs = req.getCallableStatement("dbtAddOne");
        cs.setInt(1, 41);
        cs.registerOutParameter(2, Types.INTEGER);
        // The CALL's update count is not checked; the procedure's result comes back through the
        // OUT parameter instead.
        req.setExpectedUpdates(DbRequest.IGNORE_UPDATE_COUNT);
        req.executeCallableUpdate(cs);
        // 41 + 1, read from the OUT parameter after execution.
        assertEquals(42, cs.getInt(2));
        req.close();
        assertNull(sPool.getSuppliedConnection());
    }

    /** One request per thread through LocalTransaction; commit and rollback seen in the table. */
    @Test
    public void localTransaction() throws Exception {
        LocalTransaction lt = new LocalTransaction(sFactory);
        // This thread now has a request, so the create() below finds one already assigned.
        DbRequest req = lt.createRequest(true);
        req.executeUpdate("INSERT INTO dbt_item VALUES (30, 'thirty', 30)");
        try {
            lt.create();
            fail("one transaction per thread");
        } catch (DbException e) {
            assertEquals(DbException.TRANSACTION_ALREADY_ASSIGNED_FOR_THREAD, e);
        }
        lt.getRequest().rollback();
        // Closing frees this thread's slot, so the createRequest below can succeed.
        lt.close();
        assertEquals(-1, qty(30));

        lt.createRequest(true).executeUpdate("INSERT INTO dbt_item VALUES (31, 'thirty-one', 31)");
        lt.getRequest().commit();
        lt.close();
        assertEquals(31, qty(31));
    }

    /** Rule: an update must touch the expected number of rows (exactly 1 by default). */
    @Test
    public void expectedUpdateCount() throws Exception {
        DbRequest req = sFactory.createRequest();
        req.executeUpdate("INSERT INTO dbt_item VALUES (40, 'a', 1)");
        req.executeUpdate("INSERT INTO dbt_item VALUES (41, 'b', 1)");
        try {
            req.executeUpdate("UPDATE dbt_item SET qty = 2 WHERE id IN (40, 41)");
            fail("two rows updated");
        } catch (DbException e) {
            assertEquals(DbException.WRONG_UPDATE_COUNT, e);
            // The exception carries the row count actually reported, here 2, for ids 40 and 41.
            assertEquals(2, e.getUpdateCount());
        }
        try {
            req.executeUpdate("UPDATE dbt_item SET qty = 2 WHERE id = 99");
            fail("no row updated");
        } catch (DbException e) {
            // Updating zero rows breaks the same rule; no row has id 99.
            assertEquals(0, e.getUpdateCount());
        }
        req.setExpectedUpdates(2);
        assertEquals(2, req.executeUpdate("UPDATE dbt_item SET qty = 3 WHERE id IN (40, 41)"));
        req.close();
    }

    /** Rule: SQLExceptions become DbExceptions; MariaDB errors map to SQL_GENERIC, Oracle codes to their kinds. */
    @Test
    public void sqlExceptionMapping() throws Exception {
        DbRequest req = sFactory.createRequest();
        req.executeUpdate("INSERT INTO dbt_item VALUES (50, 'x', 1)");
        try {
            req.executeUpdate("INSERT INTO dbt_item VALUES (50, 'x', 1)");
            fail("duplicate key");
        } catch (DbException e) {
            assertEquals(DbException.SQL_GENERIC, e);
            // 1062 is MySQL's duplicate-entry code. It stays on the wrapped SQLException while the
            // kind is SQL_GENERIC.
            assertEquals(1062, e.getSQLException().getErrorCode());
        }
        req.close();
        try {
            // A closed request refuses further work.
            req.execute("SELECT 1");
            fail("closed request");
        } catch (DbException e) {
            assertEquals(DbException.REQUEST_ALREADY_CLOSED, e);
        }
        DbOps ops = new DbOpsOracle();
        // Each code is paired by index with the kind below. 12345, the only code not mapped to a
        // specific kind, falls back to SQL_GENERIC.
        int[] codes = {1, 60, 2291, 2292, 2290, 17002, 54, 12345};
        DbException[] kinds = {DbException.DUPLICATE_KEY, DbException.SQL_DEADLOCK,
                DbException.FOREIGN_KEY_VIOLATION, DbException.DEPENDENT_FOREIGN_KEY_VIOLATION, DbException.CONSTRAINT_VIOLATED,
                DbException.BROKEN_PIPE, DbException.RESOURCE_BUSY, DbException.SQL_GENERIC};
        for (int i = 0; i < codes.length; i++) {
            try {
                // convertSQLException reports by throwing; if it returned, fail() would be
                // reached.
                ops.convertSQLException(new SQLException("ora", "99999", codes[i]));
                fail("no exception for " + codes[i]);
            } catch (DbException e) {
                assertEquals("code " + codes[i], kinds[i], e);
            }
        }
    }

    /** Rule: a deadlock is retried twice, then reported as SQL_DEADLOCK. */
    @Test
    public void deadlockRetry() throws Exception {
        // calls[0] counts executeUpdate calls; calls[1] sets how many of them throw the deadlock
        // before one succeeds.
        final int[] calls = {0, 0};
        Statement stmt = (Statement) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Statement.class}, (p, m, a) -> {
                    if (!m.getName().equals("executeUpdate")) return null;
                    if (++calls[0] <= calls[1]) throw new SQLException("deadlock", "61000", 60);
                    return 1;
                });
        final DbOps oracle = new DbOpsOracle();
        // useTxLogging returns a boolean, and a proxy that returns null for a primitive result
        // throws a NullPointerException, so it answers false.
        DbConnPool pool = (DbConnPool) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {DbConnPool.class}, (p, m, a) ->
                        m.getName().equals("getOps") ? oracle : m.getName().equals("useTxLogging") ? false : null);
        // Two failures, then success: calls 1 and 2 throw, call 3 returns 1, so three calls in
        // all.
        calls[1] = 2;
        assertEquals(1, new DbRequest(pool, stmt).executeUpdate("UPDATE t SET x = 1"));
        assertEquals(3, calls[0]);
        calls[0] = 0;
        // Three failures are more than the two retries allow: calls 1 to 3 throw, and no fourth
        // call is made.
        calls[1] = 3;
        try {
            new DbRequest(pool, stmt).executeUpdate("UPDATE t SET x = 1");
            fail("deadlock three times");
        } catch (DbException e) {
            assertEquals(DbException.SQL_DEADLOCK, e);
            assertEquals(3, calls[0]);
        }
    }

    /** Rule: a connection that fails as closed goes back as bad; if the pool then has none, the request fails with BROKEN_PIPE. */
    @Test
    public void brokenConnection() throws Exception {
        final Connection dead = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Connection.class}, (p, m, a) -> {
                    // An error the Oracle dialect is expected to read as a closed connection.
                    if (m.getName().equals("createStatement")) throw new SQLException("closed", "08003", 17008);
                    return null;
                });
        final int[] gets = {0};
        final DbOps oracle = new DbOpsOracle();
        DbConnPool pool = (DbConnPool) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {DbConnPool.class}, (p, m, a) -> {
                    if (m.getName().equals("getOps")) return oracle;
                    if (!m.getName().equals("getConnBlock")) return null;
                    // A fourth request fails the test outright, so endless retrying cannot hang
                    // it.
                    if (++gets[0] > 3) throw new AssertionError("the returned connection is used again");
                    // Only the first call yields the dead connection; every later call finds the
                    // pool empty.
                    if (gets[0] == 1) return dead;
                    throw new NoConnsException("none left");
                });
        try {
            new DbRequest(pool);
            fail("no connection");
        } catch (DbException e) {
            assertEquals(DbException.BROKEN_PIPE, e);
            // One more request after the bad connection, then the empty pool ends the request.
            assertEquals(2, gets[0]);
        }
    }

    /** Rule: a blob is read whole, however few bytes each read of its stream gives. */
    @Test
    public void blobReadWhole() throws Exception {
        final byte[] data = new byte[4500];
        // Values wrap every 256 bytes, so a chunk placed at the wrong offset changes the content.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        SerialBlob blob = new SerialBlob(data) {
            @Override
            public InputStream getBinaryStream() {
                // SequenceInputStream reads from one part at a time, so a single read gives at
                // most 1,500 bytes. A reader that stopped after one read would get 1,500 of the
                // 4,500.
                return new SequenceInputStream(new ByteArrayInputStream(data, 0, 1500),
                        new ByteArrayInputStream(data, 1500, 3000));
            }
        };
        assertArrayEquals(data, new DbOpsOracle().newDbBlob(blob).getBytes());
    }
}
