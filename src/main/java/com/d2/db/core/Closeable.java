package com.d2.db.core;

import java.sql.SQLException;

/**
 * A common interface for objects that have an explicit <code>close</code> function.
 */
public interface Closeable {

    /**
     * May throw SQLException, so callers must handle it.
     */
    void close() throws SQLException;

}
