package com.d2.db.core;

/**
 * The DbConnPerfListener interface.
  For Internal Use Only
 */
public interface DbConnPerfListener
 {
    /**
     * An event occurred where a DB connection is required but cannot not be serviced.
     * @param connProps -- the config of the pool where the problem occurred
     */
    void noConnAvailable(DbConnConfig connProps);
}
