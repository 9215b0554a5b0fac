package com.d2.db.core;

/**
 * Unit of database work that can be flushed, committed and finally closed.
 */
public interface DbTransaction {

    /**
     * Execute all SQL in the pending transaction without committing it.
     */
    void flush() throws DbException;

    /**
     * Commit the transaction.
     */
    void commit() throws DbException;

    /**
     * Commit or rollback the transaction if pending and close all held DB
     * resource(s).
     */
    void close() throws DbException;
}
