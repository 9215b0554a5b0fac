/*
 * Identifies one database for metrics reporting and forwards connection retrieve and return events
 * to a BlockageTracker. The key joins the short name (the text before the first dot) of every
 * host, with no separator, then adds "-" and the service name. For example, hosts "alpha.x.y" and
 * "beta" with service "svc" give "alphabeta-svc". When no host text remains, the JDBC URL becomes
 * the key. If the URL is also empty, construction fails.
 */
package com.d2.db.core;

import com.d2.util.StringUtils;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbConnMetricsTracker
{
    private static final Log LOG = LogFactory.getLog(DbConnMetricsTracker.class);
    private boolean m_valid = false;
    private String m_dbKey;
    private BlockageTracker m_blockageTracker;


    public DbConnMetricsTracker(int blockageTimouteMsecs, List<String> hosts, String serviceName, String jdbcURL)
    {
        m_blockageTracker = new BlockageTracker(blockageTimouteMsecs);

        StringBuffer sb = new StringBuffer();

        for (String host : hosts)
        {
            int idx = host.indexOf(".");

            // idx > 0 means a host that starts with a dot keeps its whole name.
            if (idx > 0)
            {
                host = host.substring(0, idx);
            }

            sb.append(host);
        }

        // This is also true when every host is an empty string.
        if (sb.length() <= 0)
        {
            if (StringUtils.isEmpty(jdbcURL))
            {
                LOG.error("DbConnMetricsTracker: both hostinfo and JDBC URL are both missing");
                throw new RuntimeException("Hostinfo and JDBC URL are both missing");
            }
            else
            {
                m_dbKey = jdbcURL;
            }
        }
        else
        {
            sb.append("-");
            sb.append(serviceName);
            m_dbKey = sb.toString();
        }

        // Reached only when no exception was thrown, so every constructed tracker reports valid.
        m_valid = true;
    }


    public String getDbKey()
    {
        return m_dbKey;
    }


    public boolean isValid()
    {
        return m_valid;
    }


    public synchronized void connRetrieved()
    {
        m_blockageTracker.connRetrieved();
    }


    public synchronized void connReturned()
    {
        m_blockageTracker.connReturned();
    }

    public List<BlockageTracker.Data> getBlockageEvents()
    {
        // Each call drains the collected events, so each event is returned once.
        return m_blockageTracker.getAndClearEvents();
    }

    public synchronized void waiting()
    {
    }


    public synchronized int getAverage(int lastNMinutes)
    {
        return 0;
    }

    @Override
    public int hashCode()
    {
        // m_dbKey is non-null after construction, so this cannot throw.
        return m_dbKey.hashCode();
    }
}
