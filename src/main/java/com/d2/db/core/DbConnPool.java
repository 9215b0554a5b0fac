package com.d2.db.core;

import java.sql.Connection;

/**
 * DbConnPool.
 */
public interface DbConnPool
{
    /**
     * The maximum block time of getConnBlock, in milliseconds.
     */
    int CONNECTION_WAIT_TIME = 2000;

    /**
     * Close connections and clean up.
     */
    void close();

    boolean isInError();

    /**
     * Retrieve a database connection for this pool.  Is the conn
     * isn't immediately available, this blocks for CONNECTION_WAIT_TIME
     */
    Connection getConnBlock();

    /**
     * Return the connection that was supplied on this thread call.  Returns null if there
     * isn't one
     */
    Connection getSuppliedConnection();

    /**
     * Put this connection back in the pool, returning it to the "available"
     * state.
     */
    void putConn(Connection conn);
    /**
     * These are connections we want to throw away, that showed something suspect
     * for example, trying to set autocommit true when in a transaction may flag
     * that an exception has prevented commit or rollback from being successful.
     * @param conn conection in which we have detected some issue
     */
    void putBadConn(Connection conn);

    boolean useTxLogging();

    DbOps getOps();

    void registerPreparedStatement(String sql, String env);

    void registerCallableStatement(String sql, String env);

    DBPreparedStatement getPreparedStatement(String statementString, Connection conn);

    DbCallableStatement getCallableStatement(String procString, Connection conn);

    DBPreparedStatement prepareStatement(String sql, Connection conn);

    boolean usesImplicitStatementCaching();
}
