/*
 * Pools JDBC connections for one configured database. Callers borrow with getConnBlock and give
 * them back with putConn or putBadConn, and the pool also exposes the vendor-specific DbOps and
 * the prepared and callable statement caches built for that vendor. ConnContainer keeps idle
 * connections in a FIFO list, while its counter tracks every live connection, lent or idle,
 * against the configured maximum. The constructor runs p_init once, which picks the DbOps, loads
 * the driver, starts the health check and opens a single connection; more are opened on demand up
 * to the maximum. Borrowers that find no idle connection wait on the pool monitor until putConn's
 * notify wakes one of them.
 */
package com.d2.db.core;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.util.Refresher;
import com.d2.util.log.GA;
import com.d2.util.log.noc.NocAlert;
import com.d2.util.log.noc.OscAlert;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the DbConnPool.
 */

/*
 * LOG TAGGING CONVENTION: <CLASS NAME>: <OP NAME>:..";
 */
public class DbConnPoolImpl implements DbConnPool
{
    /**
     * Static, so it is shared by every pool instance; any constructor given a non-null log
     * replaces it for all of them.
     */
    public static JavaLog LOG = new JavaLog();

    private static final String URL_MYSQL = "jdbc:mysql:";
    private static final String URL_SQLSERVER = "jdbc:sqlserver:";

    private DbConnConfig m_cfg;
    private boolean m_inError = false;
    private ConnContainer m_conns = null;
    private DbOps m_ops; // helper
    private PrepStmtCache m_prepStmtCache;
    private CallableStatementCache m_callableStatementCache;
    /**
     * Built with 10000; p_noGoodConns consults it so that, once the good count is zero, a fresh
     * connection is tried at most as often as this refresher allows rather than on every borrow.
     */
    private Refresher m_refresher = new Refresher(10000);
    private DbConnMetricsTracker m_tracker;
    /**
     * Records connections handed out by getConnBlock so getSuppliedConnection can return one;
     * putConn and putBadConn tell it when one comes back.
     */
    private DbConnMap m_map = new DbConnMap();
    private DbConnFactory m_connFactory;
    private DbHealthCheck m_dbHealthCheck;

    private DbType m_databaseType;

    /**
     * A null cfg throws only after LOG may already have been replaced. The tracker is registered
     * with the metrics writer before p_init, so a pool that fails to initialize is still
     * registered.
     */
    public DbConnPoolImpl(DbConnConfig cfg, JavaLog log)
    {
        // A null log keeps the existing static LOG.
        if (log != null)
        {
            LOG = log;
        }
        m_cfg = cfg;
        if (m_cfg == null)
        {
            throw new RuntimeException("cfg is NULL!");
        }
        List<String> hostNames = new ArrayList<String>();
        for (DbConnConfig.HostInfo hostInfo : cfg.getHosts())
        {
            hostNames.add(hostInfo.getHostname());
        }
        m_tracker = new DbConnMetricsTracker(cfg.getBlockageTimeoutMsecs(),
                hostNames, cfg.getSid(), cfg.getUrl());
        DbConnMetricsWriter.instance().register(m_tracker);
        LOG.info("DbConnPool: instantiating with: " + cfg);
        p_init();
    }

    /**
     * Closes only the idle connections still in the container's list; lent connections are not in
     * that list. When init failed m_conns may be null, so the m_inError check must come first.
     */
    public synchronized void close()
    {
        if (m_inError)
        {
            return;
        }
        Iterator<DbConnection> itr = m_conns.iterator();
        while (itr.hasNext())
        {
            DbConnection dbConn = itr.next();
            try
            {
                dbConn.getConnection().close();
            }
            catch (Exception e)
            {
                LOG.info("Unable to close connection on connection pool close call");
            }
        }
    }

    public boolean isInError()
    {
        return m_inError;
    }

    /**
     * Takes the head of the idle list; only if that is empty and fewer than max connections exist
     * does it open one. Example with max 5: five live connections all lent gives null, and the
     * caller waits.
     */
    private synchronized Connection p_getConn()
    {
        if (m_cfg == null)
        {
            LOG.error("DbConnPool.getConn(): Not initialized!");
            return null;
        }
        if (m_inError)
        {
            return null;
        }
        DbConnection dbConn = null;
        dbConn = m_conns.getNext();
        if (dbConn == null && m_conns.hasLessThanMax())
        {
            p_addNew();
            dbConn = m_conns.getNext();
        }
        return (dbConn == null) ? null : dbConn.getConnection();
    }

    /**
     * Repeats until the borrowed connection passes p_isBadConn; each bad one is closed, dropped
     * from the good count and replaced before retrying.
     */
    public Connection getConnBlock() {
        logTxInfo("getConnBlock() begins");
        final long t1 = System.currentTimeMillis();
        Connection c = null;
        while (true) {
            c = getConnBlockImpl();
            if (p_isBadConn(c)) {
                // returnBad and p_addNew change pool state, so they run under the same monitor
                // that putBadConn holds.
                synchronized (this) {
                    try
                    {
                        // Closed as in putBadConn, so its socket and session do not leak.
                        c.close();
                    }
                    catch (Exception e)
                    {
                    }
                    m_conns.returnBad(c);
                    p_addNew();
                }
            } else {
                break;
            }
        }
        if (c == null) {
            final String msg = "DbConnPool.getConnBlock:  NO CONNS AVAILABLE AT THIS TIME!";
            LOG.error(msg);
            throw new NoConnsException(msg);
        }
        m_map.connSupplied(c);
        long t2 = System.currentTimeMillis() - t1;
        logTxInfo("getConnBlock() completed in " + t2 + " msec");
        return c;
    }
    
    /**
     * Get a connection that was previously supplied to a thread by getConnBlock().  
     */
    public Connection getSuppliedConnection()
    {
    	return m_map.getSuppliedConnection();
    }
    
    /**
     * A connection that reports closed, or whose isClosed throws, is bad at once; otherwise the
     * vendor DbOps judges it using the wrapper found in the container.
     */
    private boolean p_isBadConn(Connection c)
    {
        boolean retval = false;
        try
        {
            if (c != null && c.isClosed())
            {
                retval = true;
                LOG.info("DbConnPoolImpl.p_isBadConn: c != null && c.isClosed():  " + retval);
                GA.lan("DbConnPool.getConn: found a bad conn. ");
            }
        }
        catch (Exception e)
        {
            GA.lab("DbConnPool.getConn: Exception thrown from calling isClosed()! " + e);
            retval = true;
        }
        if (retval)
        {
            return retval;
        }
        DbConnection dbConn = m_conns.get(c);
        return m_ops.isUsedConnBad(dbConn);
    }

    /**
     * Throws at once if init failed. Otherwise it loops: give up with NoConnsException when
     * p_noGoodConns says so, else try p_getConn, else wait up to 2 s. wait releases this monitor
     * so putConn can run and notify. There is no overall deadline; the loop ends only on a
     * connection, on p_noGoodConns being true, or on interrupt.
     */
    private synchronized Connection getConnBlockImpl()
    {
        if (isInError())
        {
            final NocAlert alert = new NocAlert(OscAlert.DB_NO_CONNECTION_ERROR);
            alert.setTarget(m_cfg.toString());
            LOG.error(alert);
            final String msg = "DbConnPool: object is bad! Failed to intialize  this object properly: " + this
                               + ". A restart of the server is probably necessary";
            throw new RuntimeException(msg);
        }
        Connection c = null;
        while (true)
        {
            if (p_noGoodConns())
            {
                final String msg = "DbConnPool: no good conns available.  Object is hosed at this point but might recover: "
                                   + toString();
                LOG.error(msg);
                throw new NoConnsException(msg);
            }
            c = p_getConn();
            if (c != null)
            {
                m_tracker.connRetrieved();
                break;
            } else {
                LOG.info("DbConnPool: waiting for a conn...");
                m_tracker.waiting();
                try
                {
                    wait(2000L);
                }
                catch (InterruptedException e)
                {
                    // An interrupt ends the wait; the flag stays set for the caller.
                    LOG.info("DbConnPool wait interupted " + e);
                    Thread.currentThread().interrupt();
                    throw new NoConnsException("DbConnPool: interrupted while waiting for a conn");
                }
            }
        }
        return c;
    }

    /**
     * A positive good count means the pool can still serve, even if every connection is lent. At
     * zero it either reports failure, or, when the refresher allows, opens one connection and
     * reports failure only if that also fails.
     */
    private boolean p_noGoodConns()
    {
        // //////////////////////////////
        //
        // To Do:
        // crawling through the pool is error prone.
        //
        // //////////////////////////////
        if (m_conns.hasGoodConns())
        {
            return false;
        }
        if (!m_refresher.shouldRefresh())
        {
            return true;
        }
        // ok, one last try to see if things work. If they don't even after
        // doing this over ten seconds, something is wrong.
        LOG.info("DbConnPool.p_noGoodConns: Trying to establish a brand new connection..");
        p_addNew();
        if (m_conns.hasGoodConns())
        {
            return false;
        }
        return true;
    }

    /**
     * Counters are updated before the connection is checked, so they reflect the return even if
     * the rollback fails.
     */
    public synchronized void putConn(Connection c)
    {
        m_tracker.connReturned();
        m_map.connReturned();

        logTxInfo("putConn() begins");
        long txTime = System.currentTimeMillis();
        try
        {
            // Rolls back an open transaction and restores auto-commit so the next borrower does not
            // inherit it; restoring auto-commit alone would commit it.
            if (!c.getAutoCommit())
            {
                LOG.error("DbConnPool.putConn: Conn is not in auto commit mode!");
                c.rollback();
                c.setAutoCommit(true);
            }
        }
        catch (SQLException sqle)
        {
            LOG.error("DbConnPool.putConn: auto commit op failure: " + sqle);
        }
        // The connection goes to the tail of the idle list; an unknown connection is dropped by
        // returnGood.
        m_conns.returnGood(c);
        txTime = System.currentTimeMillis() - txTime;
        logTxInfo("putConn() completed in " + txTime + " msec");
        // Wakes a single thread waiting in getConnBlockImpl, matching the single connection just
        // returned.
        notify();
    }

    /**
     * Closing errors are ignored. The connection leaves the container's map and good count, and a
     * replacement is attempted at once so the pool keeps its size.
     */
    public synchronized void putBadConn(Connection c)
    {
        m_map.connReturned();        
        try
        {
            c.close();
        }
        catch (Exception e)
        {
        }
        m_conns.returnBad(c);
        p_addNew();
    }

    /**
     * When allocation fails nothing is recorded, so the good count stays as it was.
     */
    private void p_addNew()
    {
        Connection c = p_allocConn();
        if (c != null)
        {
            m_conns.addNew(c);
        }
    }

    public boolean useTxLogging()
    {
        return m_cfg.useTxLogging();
    }

    public DbOps getOps()
    {
        return m_ops;
    }
    
    private DbOps p_createDbOps()
    {
        final String url = m_cfg.getUrl();
        LOG.info("DbConnPoolImpl: " + url);
        if ((url != null) && url.trim().toLowerCase().startsWith(URL_MYSQL))
        {
            return new DbOpsMySql();
        }
        else if ((url != null) && url.trim().toLowerCase().contains(URL_SQLSERVER))
        {
            return new DbOpsSqlServer();
        }
        else
        {
            return new DbOpsOracle();
        }
    }

    /**
     * Order matters: the caches, factory and health check all need m_ops, and the health check and
     * container need the factory. A driver load failure returns early with m_conns and
     * m_dbHealthCheck left null.
     */
    private void p_init()
    {
        LOG.info("DbConnPool.p_init: Configuring with: " + m_cfg);
        JdbcLogger.setLogging(m_cfg);

        m_ops = p_createDbOps();
        m_prepStmtCache = new PrepStmtCache(m_ops, m_cfg.getStatementRecycleCount(), m_cfg
                .getStatementCacheSize());
        m_callableStatementCache = new CallableStatementCache(m_ops);
        try
        {
            m_connFactory = new DbConnFactoryImpl(m_cfg.getDriverName(), m_ops);
        }
        catch (Exception e)
        {
            LOG.error("DbConnPool: Could not load driver! " + e);
            m_inError = true;
            return;
        }

        m_dbHealthCheck = new DbHealthCheck(m_cfg, m_ops, m_connFactory);

        // Only one connection is opened here; p_getConn opens the rest as demand needs them.
        m_conns = new ConnContainer(m_cfg.getMaxConns());
        p_addNew();
        if (!m_conns.hasGoodConns())
        {
            m_inError = true;
        }
        if (m_inError)
        {
            LOG.error("DbConnPool.p_init(): Problems allocating " + m_cfg.getMaxConns()
                      + " connections");
            final NocAlert alert = new NocAlert(OscAlert.DB_NO_CONNECTION_ERROR);
            alert.setTarget(m_cfg.toString());
            GA.alert(alert);
        }
        else
        {
            LOG.info("DbConnPool.p_init(): Allocated " + m_conns.getGoodConnCount()
                     + " connections");
        }
        // Runs whenever the driver loaded, even if no connection could be opened.
        CryptoKeyHelper.readInKeys(m_cfg, m_connFactory);
    }

    private Connection p_allocConn()
    {
        return p_allocConn(m_cfg.getConnProps());
    }

    /**
     * Returns null instead of a connection when the factory result is in error, which callers read
     * as allocation failure.
     */
    private Connection p_allocConn(ConnProps connProps)
    {
        ConnResult result = m_connFactory.create(connProps);
        return (result.isInError()) ? null : result.getConn();
    }

    public void registerPreparedStatement(String name, String sql)
    {
        m_prepStmtCache.register(name, sql);
    }

    public void registerCallableStatement(String name, String sql)
    {
        m_callableStatementCache.register(name, sql);
    }

    public DBPreparedStatement getPreparedStatement(String name, Connection conn)
    {
        return m_prepStmtCache.get(name, conn);
    }

    public DbCallableStatement getCallableStatement(String name, Connection conn)
    {
        return m_callableStatementCache.get(name, conn);
    }

    /**
     * Uses the SQL text as its own registration name, so each distinct statement text is
     * registered once and then served from the cache.
     */
    public DBPreparedStatement prepareStatement(String sql, Connection conn)
    {
        if (!m_prepStmtCache.isRegistered(sql))
        {
            m_prepStmtCache.register(sql, sql);
        }
        return m_prepStmtCache.get(sql, conn);
    }

    public boolean usesImplicitStatementCaching()
    {
        return false;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("cfg=" + m_cfg.toString() + ":");
        sb.append("conns=" + m_conns);
        return new String(sb);

    }

    private void logTxInfo(String message)
    {
        m_cfg.useTxLogging();
    }

    /**
     * The list holds only idle wrappers, in FIFO order, which gives round-robin reuse. The map
     * covers every live connection, idle or lent, and m_goodConnCount counts them for the maximum
     * check. Its methods lock the container itself, separately from the pool monitor.
     */
    static class ConnContainer
    {
        private LinkedList<DbConnection> m_list = new LinkedList<DbConnection>();
        private int m_goodConnCount = 0;
        private int m_maxConns;
        private Map<Connection, DbConnection> m_map = new HashMap<Connection, DbConnection>();

        public ConnContainer(int maxConns)
        {
            m_maxConns = maxConns;
        }

        public synchronized int getMaxConns()
        {
            return m_maxConns;
        }

        public synchronized DbConnection get(Connection c)
        {
            return m_map.get(c);
        }

        /**
         * A new connection counts as good and goes straight into the idle list, so the next
         * getNext can return it.
         */
        public synchronized void addNew(Connection c)
        {
            m_goodConnCount++;
            DbConnection dbConn = new DbConnection(c);
            m_list.addLast(dbConn);
            LOG.info("ConnContainer.Adding: " + dbConn + " for: " + c);
            LOG.info("ConnContainer.ConnectionPoolSize: " + m_list.size() + ", m_goodConnCount:" + m_goodConnCount + ", m_maxConns:" + m_maxConns);
            m_map.put(c, dbConn);
        }

        /**
         * The count is floored at zero so repeated bad returns cannot push it negative: with a
         * count of 1, two calls give 0 and then 0 again, not -1.
         */
        public synchronized void returnBad(Connection c)
        {
            LOG.info("DbConnPool: tossing bad conn: " + c.hashCode());
            /**
             * conn list is a round robin, so a bad one will naturally disappear from the list if nothing is done. But we *must*
             * decrement the m_goodConnCount so that more re-allocations can occur in the future
             */
            m_map.remove(c);
            m_goodConnCount--;
            if (m_goodConnCount < 0)
            {
                m_goodConnCount = 0;
            }
        }

        /**
         * A connection missing from the map, such as one already returned as bad, is logged and
         * not re-added.
         */
        public synchronized void returnGood(Connection c)
        {
            // alway put good connection on *the last* of the list. This allows
            // for a simple round robin mechanism for conn distribution
            DbConnection dbConn = m_map.get(c);
            if (dbConn == null)
            {
                GA.lab("ConnContainer: ILLEGAL STATE: no DbConnection  found for: " + c);
                return;
            }
            m_list.addLast(dbConn);
        }

        public synchronized int getGoodConnCount()
        {
            return m_goodConnCount;
        }

        public synchronized boolean hasGoodConns()
        {
            return m_goodConnCount > 0;
        }

        public synchronized boolean hasLessThanMax()
        {
            return m_goodConnCount < m_maxConns;
        }

        /**
         * removeFirst throws on an empty list; that is caught and turned into null.
         */
        public synchronized DbConnection getNext()
        {
            // get the next conn for this thread. If none are available, null is returned. Please note, null
            // returned does not mean the pool is bad! It just means there were no extra conns available at this time.
            // Some of them are probably being used by other threads. This is normal under non-spike loads.
            DbConnection c = null;
            try
            {
                c = m_list.removeFirst();
            }
            catch (Exception e)
            {
            }
            return c;
        }

        /**
         * Returns the live list's iterator, not a copy.
         */
        public synchronized Iterator<DbConnection> iterator()
        {
            return m_list.iterator();
        }

        public synchronized int size()
        {
            return m_list.size();
        }

        @Override
        public String toString()
        {
            return "goodConns=" + m_goodConnCount;
        }
    }
}
