package com.d2.db.core;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Wraps a pooled connection for Hibernate: prepareStatement(String) hands out the pool's cached
 * statement, which Hibernate's close then leaves open.
 */
public class StatementCachingConnection extends ConnectionDelegate {

    private DbConnPool mPool;

    public StatementCachingConnection(Connection conn, DbConnPool pool) {
        super(conn);
        mPool = pool;
    }

    /**
     * The raw pooled connection; its prepareStatement does not go through the pool's cache.
     */
    public Connection getWrappedConnection() {
        return mConn;
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        // Asks the pool, not mConn, so the same SQL on this connection gets the pool's cached
        // statement; the pool's implicit-caching flag goes to the wrapper.
        return new CachedPreparedStatement(mPool.prepareStatement(sql, mConn).getPreparedStatement(),
                mPool.usesImplicitStatementCaching());
    }
}
