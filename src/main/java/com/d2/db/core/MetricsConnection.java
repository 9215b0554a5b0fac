package com.d2.db.core;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps a data source connection: tells the metrics tracker when it is retrieved and, on the
 * first close, when it is returned. With logging on, it logs the SQL of each prepare call.
 */
class MetricsConnection extends ConnectionDelegate {

    private static final Log LOG = LogFactory.getLog(MetricsConnection.class);

    private DbConnMetricsTracker mTracker;
    private boolean mReturned = false;
    private boolean mLogging = false;

    MetricsConnection(Connection conn, DbConnMetricsTracker tracker) {
        super(conn);
        mTracker = tracker;
        // Counted as retrieved when wrapped, so each wrap adds one retrieval to the tracker.
        mTracker.connRetrieved();
    }

    void setPreparedStatementLogging(boolean logging) {
        mLogging = logging;
    }

    @Override
    void preparing(String sql) {
        // Off until setPreparedStatementLogging(true) is called.
        if (mLogging) {
            LOG.info("MetricsConnection: preparing: " + sql);
        }
    }

    @Override
    public void close() throws SQLException {
        // Only the first close reports the return, so closing twice does not pop another
        // retrieval; the wrapped connection is still closed every time.
        if (!mReturned) {
            mReturned = true;
            mTracker.connReturned();
        }
        mConn.close();
    }
}
