package com.d2.db.core;

import com.d2.util.log.GA;
import com.d2.util.log.noc.NocAlert;
import com.d2.util.log.noc.OscAlert;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides a implementation of DbConnPool that is backed by a
 * datasource provided in the constructor.  Which implementation used depends
 * on the datasource provided.
 */
public class DbConnPoolDataSourceImpl implements DbConnPool {

  private static final Log LOG = LogFactory.getLog(DbConnPoolDataSourceImpl.class);

  private boolean m_inError;
  private DbOps m_ops;
  private DbConnMap m_map;
  private DataSource m_dataSource;
  private Map<String, String> m_preparedStatmentSql;
  private Map<String, String> m_callableStatmentSql;

  public DbConnPoolDataSourceImpl(DataSource dataSource) {
    if (dataSource == null) {
      throw new NullPointerException("DataSource is NULL!");
    }

    m_inError = false;
    m_dataSource = dataSource;

    // TODO: Getting from OracleDs type to DbOps type needs to be changed,
    // if ever look at non-Oracle implementations
    m_ops = new DbOpsOracle();
    m_map = new DbConnMap();

    // Concurrent maps because registration and lookup are not synchronized and may run on many
    // threads at once.
    m_preparedStatmentSql = new ConcurrentHashMap<String, String>();
    m_callableStatmentSql = new ConcurrentHashMap<String, String>();
 }


  // ---------------------------------------------------------------------------
  // interface methods: DbConnPool
  // ---------------------------------------------------------------------------

  public synchronized void close() {
    // nothing to release; connections are closed as they are returned
    if (m_inError) {
      return;
    }
  }

  public boolean isInError() {
    return m_inError;
  }

  /**
   * Waits up to CONNECTION_WAIT_TIME for the DataSource to yield a connection, retrying every 2
   * seconds; without one, or when interrupted, it throws NoConnsException.
   */
  public synchronized Connection getConnBlock() {
    LOG.debug("getConnBlock() begins");
    long t1 = System.currentTimeMillis();
    // m_inError is never set true in this class, so this branch fires only if that changes.
    if (isInError()) {
      // NOC
      NocAlert alert = new NocAlert(OscAlert.DB_NO_CONNECTION_ERROR);
      GA.alert(alert);
      String msg = "DbConnPool: object is bad! Failed to intialize  this object properly: " + this + ". A restart of the server is probably necessary";
      throw new RuntimeException(msg);
    }
    Connection c = null;
    for (; ; ) {
      c = p_getConn();
      if (c != null || System.currentTimeMillis() - t1 >= CONNECTION_WAIT_TIME) {
        break;
      }
      LOG.info("DbConnPool: waiting for a conn...");
      try {
        // Waiting releases the monitor so putConn can run and notify a waiter early instead of
        // after the full timeout.
        wait(2000);
      } catch (InterruptedException e) {
        LOG.debug("interrupted while waiting");
        // the interrupt stays set for the caller, and the wait ends
        Thread.currentThread().interrupt();
        break;
      }
    }
    // No connection in time, or one that reports closed, or whose isClosed check throws, fails the
    // call rather than looping again.
    if (c == null || p_isBadConn(c)) {
      String msg = "NO CONNS AVAILABLE AT THIS TIME!";
      GA.lan(msg);
      throw new NoConnsException(msg);
    }
    // Record the hand-out in m_map; putConn reports the return, so every supplied connection
    // should come back through putConn or putBadConn.
    m_map.connSupplied(c);
    long t2 = System.currentTimeMillis() - t1;
    if (LOG.isDebugEnabled()) {
      LOG.debug("getConnBlock() completed in " + t2 + " msec");
    }
    return c;
  }


  /**
   * Returns a conn, or null
   *
   */
  private Connection p_getConn() {
    Connection conn = null;
    try {
      conn = m_dataSource.getConnection();
    }  catch (SQLException sqle) {

      //This is a guard for aliased datasources having an empty pool.
      if (sqle instanceof OracleAliasedDataSource.OracleNoConnectionException) {
        return null;
      }

      // warn
      LOG.error("p_getConn: Unable to retrieve conn: ");
      // Timeouts get a short message; other SQL errors are formatted in full. conn is still null
      // here.
      if (m_ops.isTimeout(sqle)) {
          LOG.error("p_getConn: Got a timeout while trying to connect");
      } else {
          LOG.error(DBConn.formatSqlException(conn, sqle));
      }
      return null;
    } catch (Exception e) {
      LOG.error("p_getConn: Unable to allocate conn", e);
      return null;
    }

    if (conn == null) {
      // maybe the pool is empty
      return null;
    }
    // Warnings are logged only; an error reading them is ignored so a usable connection is still
    // returned.
    p_printWarnings(conn);
    return conn;
  }

  private void p_printWarnings(Connection conn) {
    try {
      SQLWarning w = conn.getWarnings();
      while (w != null) {
        LOG.warn("Returned connection warnings:  (note that these may be ok): " + w + ":errorCode=" + w.getErrorCode());
        w = w.getNextWarning();
      }
    }  catch (Exception e) {
      // nothing
    }
  }

  private boolean p_isBadConn(Connection c) {
    boolean retval = false;
    try {
      if (c != null && c.isClosed()) {
        retval = true;
        GA.lan("DbConnPool.getConn: found a bad conn. ");
      }
    }  catch (Exception e) {
      GA.lab("Exception thrown from calling isClosed()! " + e);
      retval = true;
    }
    return retval;
  }

  public Connection getSuppliedConnection() {
    return m_map.getSuppliedConnection();
  }

  public synchronized void putConn(Connection c) {
    LOG.debug("putConn() begins");
    long txTime = System.currentTimeMillis();
    // Counted as returned before the close below, so bookkeeping stays right even if autoCommit
    // handling or close fails.
    m_map.connReturned();
    try {
      boolean autoCommit = c.getAutoCommit();
      if (!autoCommit) {
        // NOC
          LOG.error("putConn: Conn is not in auto commit mode!");
            // The open transaction is rolled back, not committed by restoring auto commit, before
            // close so it does not follow the connection back into the DataSource's pool.
            c.rollback();
            c.setAutoCommit(true);
      }
    }  catch (SQLException sqle) {
      LOG.error("putConn: auto commit op failure", sqle);
    }
    try {
      c.close();
    }  catch (SQLException sqle) {
      LOG.error("putConn: failed to close the connection!", sqle);
    }

    txTime = System.currentTimeMillis() - txTime;
    if (LOG.isDebugEnabled()) {
      LOG.debug("putConn() completed in " + txTime + " msec");
    }
    // Wakes one thread waiting in getConnBlock, which then asks the DataSource again.
    notify();
  }

  /**
   * Bad connections get no separate treatment; they are closed like any other.
   */
  public synchronized void putBadConn(Connection c) {
    LOG.info("Attempting to return bad conn to the pool!");
    putConn(c);
  }

  public boolean useTxLogging() {
    return false;
  }

  public DbOps getOps() {
    return m_ops;
  }

  public void registerPreparedStatement(String name, String sql) {
    m_preparedStatmentSql.put(name,sql);
  }

  public void registerCallableStatement(String name, String sql) {
    m_callableStatmentSql.put(name,sql);
  }

  public DBPreparedStatement getPreparedStatement(String name, Connection conn) {
    String sql = m_preparedStatmentSql.get(name);
    if (sql == null) {
      LOG.info("No prepared statment found with name '" + name + "'");
      return null;
    }

    PreparedStatement stmt = null;

    try {
        stmt = conn.prepareStatement(sql);
    } catch (SQLException e) {
        LOG.info("Error getting prepared statment with name '" + name + "'", e);
        return null;
    }
     
    return new DBPreparedStatement(m_ops,stmt,sql,true);
  }

   public DbCallableStatement getCallableStatement(String name, Connection conn) {
    String sql = m_callableStatmentSql.get(name);
    if (sql == null) {
      LOG.info("No callable statment found with name '" + name + "'");
      return null;
    }

    CallableStatement stmt = null;

    try {
        stmt = conn.prepareCall(sql);
    } catch (SQLException e) {
        LOG.info("Error getting callable statment with name '" + name + "'", e);
        return null;
    }

    return new DbCallableStatement(m_ops, stmt, sql, true);
  }


  public DBPreparedStatement prepareStatement(String sql, Connection conn) {
    // The SQL text itself is used as the statement name, so an ad hoc statement is registered once
    // and reused by later calls with the same text.
    if (!m_preparedStatmentSql.containsKey(sql)) {
      m_preparedStatmentSql.put(sql, sql);
    }
    return getPreparedStatement(sql, conn);
  }

  public boolean usesImplicitStatementCaching() {
    return true;
  }
 
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("dataSource=");
    sb.append(m_dataSource.toString());
    return new String(sb);
  }

}
