/*
 * Runs a periodic database probe on its own thread when health checking is enabled and the config
 * has a secondary. At startup it reads a per-config file to restore fail-over mode into the
 * config. Every 30 seconds the thread runs a trivial query on a dedicated connection, counts
 * timeouts and resets the count on success. Once the count passes the threshold, it writes the
 * fail-over state to that file and ends the process. The connection is reopened only after being
 * marked bad.
 */
package com.d2.db.core;

import com.d2.util.Utility;
import com.d2.util.log.GlobalLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Does db connection health checks in an independent thread. After repeated
 * timeouts the fail over state is written out and the process exits, so that
 * a quick failover can take place on restart.
 */
class DbHealthCheck
{
    private DbConnConfig m_config;
    private DbConnFactory m_connFactory;
    private DbOps m_dbOps;
    private HealthConn m_conn;

    /**
     * All three arguments are checked before anything else, so an invalid call never starts a
     * thread. When disabled or without a secondary, no file is read and no thread starts.
     */
    DbHealthCheck(DbConnConfig config, DbOps dbOps, DbConnFactory connFactory)
    {
        if (config == null)
        {
            throw new IllegalArgumentException("config is null!");
        }
        if (connFactory == null)
        {
            throw new IllegalArgumentException("factory is null!");
        }
        if (dbOps == null)
        {
            throw new IllegalArgumentException("dbOps is null!");
        }
        m_config = config;
        m_connFactory = connFactory;
        m_dbOps = dbOps;
        if (!isEnabled() || !m_config.hasSecondary())
        {
            return;
        }
        HealthCheckFile data = HealthCheckFile.createForReading(m_config.getId());
        m_config.setInFailOverMode(data.isInFailOverMode());
        GlobalLog.lh("Health check enabled for: " + m_config.getId() + ":failOver="
                     + m_config.isInFailOverMode());
        new HealthCheckThread().start();
    }

    boolean isInFailOverMode()
    {
        return m_config.isInFailOverMode();
    }

    boolean isEnabled()
    {
        return m_config.isHealthCheckEnabled();
    }

    /**
     * Reuses the current health connection until it is missing or marked bad; only the check
     * thread calls this, so m_conn needs no locking.
     */
    private HealthConn p_getConn()
    {
        if (m_conn == null || m_conn.isBad())
        {
            m_conn = p_allocConn();
        }
        return m_conn;
    }

    /**
     * Always wraps the result, even an error or timeout, so p_doCheck can inspect its state.
     */
    private HealthConn p_allocConn()
    {
        ConnResult result = m_connFactory.create(m_config.getHealthCheckProps());
        return new HealthConn(result);
    }

    private class HealthCheckThread extends Thread
    {
        /**
         * Compared with ">", so the process exits on the fourth counted timeout: counts 1, 2 and 3
         * only log, and 4 calls p_die.
         */
        private static final int THRESHOLD = 3;
        private static final int CHECK_FREQUENCY = 30000;
        private int m_failureCount = 0;

        HealthCheckThread()
        {
            setName("HealthCheckThread:" + m_config.getId());
        }

        @Override
        public void run()
        {
            // Sleeps before each check, so the first probe runs 30 seconds after start. Exceptions
            // are logged so the loop keeps running.
            while (true)
            {
                Utility.sleep(CHECK_FREQUENCY);
                GlobalLog.lh("Doing db health check..");
                try
                {
                    p_doCheck();
                }
                catch (Exception e)
                {
                    GlobalLog.lab("DbHealthCheck: unexpected exception: " + e, e);
                }
            }
        }

        /**
         * A timed-out connection counts as a failure; an errored one is skipped and marked for
         * replacement. A timeout SQLException counts, a closed-connection error only marks the
         * connection bad, and other errors are logged.
         */
        private void p_doCheck()
        {
            final HealthConn healthConn = p_getConn();
            if (healthConn.isTimedOut())
            {
                GlobalLog.lh("Bad conn in timeout state found");
                p_hadTimeout();
                return;
            }
            if (healthConn.isInError())
            {
                GlobalLog.lh("Skipping health check due to bad conn right now");
                // Marked bad so the next cycle opens a new health connection.
                healthConn.setBad(true);
                return;
            }
            boolean success = false;
            try
            {
                p_doQuery(healthConn);
                success = true;
            }
            catch (SQLException sqle)
            {
                if (m_dbOps.isTimeout(sqle))
                {
                    GlobalLog.lh("Doing a timeout check due to an sql exception: " + sqle);
                    p_hadTimeout();
                }
                else if (m_dbOps.isConnectionClosedError(sqle))
                {
                    m_conn.setBad(true);
                }
                else
                {
                    GlobalLog.lab("DbHealthCheck: Unexpected SQLException! "
                                  + DBConn.formatSqlException(m_conn.getConn(), sqle));
                }
            }
            // Only a successful query resets the count; skipped checks and non-timeout errors
            // leave it unchanged.
            if (success)
            {
                m_failureCount = 0;
            }
        }

        /**
         * Returning early on a null connection counts as success in p_doCheck, which resets the
         * failure count.
         */
        private void p_doQuery(HealthConn healthConn) throws SQLException
        {
            if (healthConn == null)
            {
                return;
            }
            Connection conn = healthConn.getConn();
            if (conn == null)
            {
                return;
            }
            Statement stmt = null;
            ResultSet rs = null;
            try
            {
                // The intent here is to *quickly* determine if a failure has
                // occurred..
                // this is then used to gauge how good a particular datasource
                // is.
                stmt = conn.createStatement();
                rs = stmt.executeQuery("SELECT 1 FROM DUAL");
            }
            finally
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (stmt != null)
                {
                    stmt.close();
                }
            }
        }

        private void p_hadTimeout()
        {
            m_failureCount++;
            GlobalLog.lh("Had a timeout failure, count = " + m_failureCount);
            if (m_failureCount > THRESHOLD)
            {
                p_die();
            }
        }

        /**
         * Writes the current fail-over state for the next start, then waits 3 seconds before
         * exiting with status 1.
         */
        private void p_die()
        {
            HealthCheckFile file = HealthCheckFile.createForWriting(m_config.getId());
            file.writeData(m_config.isInFailOverMode());
            GlobalLog.lh("DbHealthCheck: CALLING DIE!");
            Utility.sleep(3000L);
            System.exit(1);
        }

    }

    /**
     * Pairs one factory result with a bad flag that only the check thread sets; getConn returns
     * whatever connection the result holds.
     */
    private static class HealthConn
    {
        private boolean m_bad = false;

        private ConnResult m_connResult;

        HealthConn(ConnResult connResult)
        {
            m_connResult = connResult;
        }

        Connection getConn()
        {
            return m_connResult.getConn();
        }

        void setBad(boolean bad)
        {
            m_bad = bad;
        }

        boolean isTimedOut()
        {
            return m_connResult.isTimedOut();
        }

        boolean isInError()
        {
            return m_connResult.isInError();
        }

        boolean isBad()
        {
            return m_bad;
        }
    }
}
