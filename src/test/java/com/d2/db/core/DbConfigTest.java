package com.d2.db.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.d2.crypto.PasswdUtil;
import com.d2.util.PropsFile;
import com.d2.util.Tools;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/**
 * Pool configs and the dialects' SQL text and the Oracle data source up to the
 * point it needs a server.
 */
public class DbConfigTest {

    /** An ENCODE=1 value: a 12-byte header whose bytes 1, 2, 7 and 8 key the password bytes. */
    private static String encode(String pwd) {
        // The header is written first, encoded with a fixed key. The password follows, encoded
        // with the key built from four of the header's bytes.
        byte[] header = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
        // With this header, ReadInt gets the values 2, 3, 8 and 9, taken from indexes 1, 2, 7 and
        // 8.
        int key = Tools.ReadInt(new byte[] {header[1], header[2], header[7], header[8]}, 0);
        StringBuilder sb = new StringBuilder();
        // Each encoded byte is appended as a signed decimal and a comma, so the header alone gives
        // 12 numbers.
        for (byte b : Tools.DecodeBuf(header, 0xabcd)) sb.append(b).append(',');
        for (byte b : Tools.DecodeBuf(pwd.getBytes(), key)) sb.append(b).append(',');
        // Drops the trailing comma. At least one number is always present, because the 12-byte
        // header is always written.
        return sb.substring(0, sb.length() - 1);
    }

    /** OBFUSCATE-protected and ENCODE=1 passwords; the obfuscated config opens a working pool. */
    @Test
    public void protectedPasswords() throws Exception {
        DbConnConfigFile cfg = DbConnPoolTest.config("dbto", "127.0.0.1:3306",
                "DBPASSWORD", PasswdUtil.encrypt("d2", "salt1"), "OBFUSCATE", "salt1",
                "KEYUSERNAME", "keys", "KEYPASSWORD", PasswdUtil.encrypt("kp", "salt1"), "CRYPTOVERSION", "1");
        assertEquals("d2", cfg.getPassword());
        assertEquals("kp", cfg.getKeyPassword());
        assertEquals(1, cfg.getCryptoVersion());
        assertTrue(cfg.toString().contains("password=OBFUSCATED"));
        // The URL is put together from the JDBCURL prefix, DBHOST and DBNAME that the helper sets.
        assertEquals("jdbc:mysql://127.0.0.1:3306/d2test", cfg.getConnProps().getDatabase());
        // A pool built from this config must come up without error, which checks the decrypted
        // password against the real server.
        DbConnPool pool = new DbConnPoolImpl(cfg, null);
        assertFalse(pool.isInError());
        pool.close();

        cfg = DbConnPoolTest.config("dbte", "127.0.0.1:3306", "ENCODE", "1", "DBPASSWORD", encode("d2"));
        assertEquals("d2", cfg.getPassword());
        // Three numbers are fewer than the 12 the header alone takes up. The config is expected to
        // yield a null password rather than throw.
        cfg = DbConnPoolTest.config("dbte", "127.0.0.1:3306", "ENCODE", "1", "DBPASSWORD", "1,2,3");
        assertNull(cfg.getPassword());
    }

    /** Rule: the Oracle and SQL Server URLs from a primary and a secondary host; one host later drops the secondary. */
    @Test
    public void connectionUrls() {
        // A bare DbConnConfig with no properties file, so each setter feeds getDatabase directly.
        DbConnConfig cfg = new DbConnConfig();
        cfg.setUrl("jdbc:oracle:thin:@");
        cfg.setPort("1521");
        cfg.setName("orcl");
        // Hosts are separated by a space. The second host carries its own port, 1522, while the
        // first falls back to the port set above.
        cfg.setHost("db1 db2:1522");
        String ora = cfg.getDatabase();
        assertTrue(ora, ora.startsWith("jdbc:oracle:thin:@(description= (address_list = (Address"));
        // The two strings have equal length only when "(" and ")" occur equally often. For
        // example, "(a(b))" becomes "ab))" and "(a(b", both 4 characters long.
        assertEquals(ora.replace("(", "").length(), ora.replace(")", "").length());
        // The Oracle URL is expected to come with dynamic prepare switched on in the connection
        // properties.
        assertEquals("true", cfg.getConnProps().getProps().getProperty(ConnProps.PROP_DYNAMIC_PREPARE));
        cfg.setUrl("jdbc:sqlserver://");
        // The same hosts under a SQL Server prefix: the first becomes the server with the
        // configured port, and the second becomes failoverPartner, named without its port.
        assertEquals("jdbc:sqlserver://db1:1521;DatabaseName=orcl;failoverPartner=db2", cfg.getDatabase());
        cfg.setHost("db3");
        // With a single host, no failoverPartner clause is added.
        assertEquals("jdbc:sqlserver://db3:1521;DatabaseName=orcl", cfg.getDatabase());
    }

    /** Rule: debug logging of a new connection names its properties but not the password. */
    @Test
    public void credentialsStayOutOfTheLog() throws Exception {
        final StringBuilder out = new StringBuilder();
        // Collects the text of every record the factory logs, so the assertions can search it.
        Handler h = new Handler() {
            public void publish(LogRecord r) { out.append(r.getMessage()).append('\n'); }
            public void flush() { }
            public void close() { }
        };
        Logger log = Logger.getLogger(DbConnFactoryImpl.class.getName());
        // FINE lets the debug-level record about the new connection reach the handler.
        log.setLevel(Level.FINE);
        log.addHandler(h);
        try {
            new DbConnFactoryImpl("com.mysql.cj.jdbc.Driver", new DbOpsMySql()).create(
                    DbConnConfig.getConnProps("jdbc:mysql://127.0.0.1:3306/d2test", "d2", "not-the-pw"));
        } finally {
            log.removeHandler(h);
            // A null level makes the logger inherit again, so later tests do not keep debug
            // logging.
            log.setLevel(null);
        }
        // Finding the key proves the properties were logged at all, which makes the absent value
        // meaningful.
        assertTrue(out.toString(), out.toString().contains("password"));
        assertFalse(out.toString(), out.toString().contains("not-the-pw"));
    }

    /**
     * Two levels: the alias dbtora points through DATASOURCE at dbtords, which holds the host,
     * port, credentials and pool limits. Passing null leaves DBSERVICE out, so the generator's
     * validation can be tested.
     */
    private static PropsFile oracleProps(String service) {
        Properties p = new Properties();
        p.setProperty("dbtora.DATASOURCE", "dbtords");
        p.setProperty("dbtora.PREPARED_STMNT_DEBUG_LOGGING", "true");
        // These two keys are not settings the reader consumes; the test expects them to pass
        // through as connection attributes.
        p.setProperty("dbtora.defaultRowPrefetch", "20");
        p.setProperty("dbtora.oracle.jdbc.J2EE13Compliant", "true");
        // A comma-separated list; the same address given twice yields two entries.
        p.setProperty("dbtords.DBHOST", "127.0.0.1,127.0.0.1");
        p.setProperty("dbtords.DBPORT", "1");
        if (service != null) p.setProperty("dbtords.DBSERVICE", service);
        p.setProperty("dbtords.DBFAILOVER", "true");
        p.setProperty("dbtords.DBUSERNAME", "scott");
        p.setProperty("dbtords.DBPASSWORD", PasswdUtil.encrypt("tiger", "salt2"));
        p.setProperty("dbtords.OBFUSCATE", "salt2");
        p.setProperty("dbtords.MAXCONNS", "7");
        p.setProperty("dbtords.BLOCKAGE_TIMEOUT_SECS", "4");
        return new PropsFile(p);
    }

    /** OracleConfigReader builds the alias and data source descriptors. */
    @Test
    public void oracleConfigReader() {
        OracleConfigReader reader = new OracleConfigReader();
        OracleAliasDescriptor alias = reader.getAliasDescriptor("dbtora", oracleProps("orcl"));
        assertEquals("dbtords", alias.getDataSourceName());
        assertTrue(alias.isPreparedStatementDebugLogging());
        assertEquals("20", alias.getConnectionAttributes().getProperty("defaultRowPrefetch"));
        assertEquals("true", alias.getConnectionAttributes().getProperty("oracle.jdbc.J2EE13Compliant"));
        OracleDataSourceDescriptor ds = reader.getDataSourceDescriptor("dbtords", oracleProps("orcl"));
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.1"), ds.getHosts());
        assertEquals(Integer.valueOf(1), ds.getPort());
        assertEquals("orcl", ds.getServiceName());
        assertTrue(ds.isFailoverEnabled());
        // Load balancing is never set in oracleProps, so false is the descriptor's default.
        assertFalse(ds.isLoadBalanceEnabled());
        assertEquals("tiger", ds.getPassword());
        assertEquals(7, ds.getMaxPoolSize());
        // MinLimit is not set either; the descriptor supplies 0.
        assertEquals("0", ds.getProperties().getProperty("MinLimit"));
        // BLOCKAGE_TIMEOUT_SECS of 4 becomes 4 × 1000 = 4000 milliseconds.
        assertEquals(4000, ds.getBlockageTimeoutMsecs());
    }

    /** The data source generator validates, builds the Oracle data source and fails only at connect. */
    @Test(timeout = 30000)
    public void oracleDataSourceGenerator() throws Exception {
        // Without DBSERVICE, the generator must refuse with a RuntimeException before any connect
        // is tried.
        try {
            OracleDataSourceGenerator.instance().getDataSource("dbtora", oracleProps(null));
            fail("no service");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("No service name defined!"));
        }
        OracleAliasedDataSource ds = OracleDataSourceGenerator.instance().getDataSource("dbtora", oracleProps("orcl"));
        assertEquals("orcl", ds.getDataSourceDescriptor().getServiceName());
        try {
            // Building the data source succeeds; only opening a connection touches the network.
            ds.getConnection();
            fail("no Oracle server");
        } catch (SQLException e) {
            // nothing listens on 127.0.0.1:1
        }
        // a pool over it gives up after CONNECTION_WAIT_TIME
        try {
            // The 30-second timeout on the test leaves room for the pool's wait before
            // NoConnsException.
            new DbConnPoolDataSourceImpl(ds).getConnBlock();
            fail("no Oracle server");
        } catch (NoConnsException e) {
            // expected
        }
    }

    /** The pool picks its dialect from JDBCURL, and each dialect builds its own SQL text. */
    @Test
    public void dialects() throws Exception {
        // The driver class does not exist, yet the pool is still built, and its dialect follows
        // from the JDBCURL prefix alone.
        assertTrue(new DbConnPoolImpl(DbConnPoolTest.config("dbtd", "127.0.0.1:3306", "JDBCURL", "jdbc:sqlserver:",
                "JDBCDRIVER", "no.such.Driver"), null).getOps() instanceof DbOpsSqlServer);
        assertTrue(new DbConnPoolImpl(DbConnPoolTest.config("dbtd", "127.0.0.1:3306", "JDBCURL", "jdbc:oracle:thin:@",
                "JDBCDRIVER", "no.such.Driver"), null).getOps() instanceof DbOpsOracle);
        // The factory resolves dbt from its own configuration, and dbt must map to the MySQL
        // dialect.
        assertTrue(DbConnPoolFactory.instance().getConnPool("dbt").getOps() instanceof DbOpsMySql);

        DbOps ora = new DbOpsOracle();
        // The query already has a WHERE clause, and the row limit is added as one more condition.
        assertEquals("select * from t where a = 1 and ROWNUM <= 5", ora.limitRowsCmd("select * from t where a = 1", 5));
        // Oracle date subtraction gives days, so multiplying by 24.0 gives hours; a gap of 1.5
        // days reads as 36.0.
        assertEquals("(d2 - d1) * 24.0", ora.dateDiffFunc("d1", "d2", DbOpsDef.DATEPART_HOUR));
        // The day unit divides by 1.0. The assertion also compares the exact spacing.
        assertEquals("( d + (3/1.0) ) ", ora.dateAddFunc("d", 3, DbOpsDef.DATEPART_DAY));
        assertEquals("nvl(a, 0)", ora.isNullFunc("a", "0"));
        assertEquals("b (+)= a", ora.outerJoinFunc("a", "b"));
        // a | b is computed as a + b − (a & b). For a = 5 and b = 3, BITAND gives 1, and 5 − 1 + 3
        // = 7.
        assertEquals("a - BITAND(a,b) + b", ora.bitwiseOrFunc("a", "b"));
        // Oracle identities come from a sequence: the current value is read from DUAL, and NEXTVAL
        // is used inside the insert.
        assertEquals("select s.currval from DUAL", ora.getIdentityCmd("s"));
        assertEquals("s.NEXTVAL", ora.getIdentityForInsert("s"));
        try {
            // 99 is not one of the DATEPART constants, so the dialect throws instead of emitting
            // SQL.
            ora.dateDiffFunc("d1", "d2", 99);
            fail("bad datepart");
        } catch (DbException e) {
            // The thrown exception is compared with the kind constant itself.
            assertEquals(DbException.INVALID_DATA, e);
        }

        DbOps sql = new DbOpsSqlServer();
        assertEquals("(a & b)", sql.bitwiseAndFunc("a", "b"));
        assertEquals("IFNULL(a, 0)", sql.isNullFunc("a", "0"));
        // This dialect is expected to give no row-limit text at all.
        assertNull(sql.limitRowsCmd("select 1", 5));

        DbOps my = new DbOpsMySql();
        assertEquals("(a | b)", my.bitwiseOrFunc("a", "b"));
        assertEquals("LAST_INSERT_ID()", my.getCurrentIdentity("s"));
        // Inserting NULL lets MySQL's auto-increment assign the id, which LAST_INSERT_ID() then
        // reports.
        assertEquals("NULL", my.getIdentityForInsert("s"));
    }
}
