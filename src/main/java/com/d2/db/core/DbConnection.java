package com.d2.db.core;

import com.d2.util.Refresher;

import java.sql.Connection;

/**
 * This class encapsulates a db connection, along with helper data.
 */
class DbConnection
{
    private Connection m_conn;
    private Refresher m_refresher;

    public DbConnection(Connection conn)
    {
        m_conn = conn;
        // Each wrapped connection gets its own 30 second refresher to throttle per-connection
        // checks.
        m_refresher = new Refresher(30000);
    }

    public boolean shouldCheck()
    {
        return m_refresher.shouldRefresh();
    }

    public Connection getConnection()
    {
        return m_conn;
    }
}
