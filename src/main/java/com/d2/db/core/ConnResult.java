/*
 * Carries the outcome of a connection attempt: a good result with a non-null connection, or a
 * failed one with no connection.
 */
package com.d2.db.core;

import java.sql.Connection;

class ConnResult {

    private Connection m_conn;
    private boolean m_timedOut;
    private boolean m_inError = false;

    private ConnResult(Connection conn, boolean inError, boolean timedOut) {
        m_conn = conn;
        m_inError = inError;
        m_timedOut = timedOut;
    }

    static ConnResult createInError() {
        return new ConnResult(null, true, false);
    }

    static ConnResult createTimedOut() {
        // A timeout is also marked in error, so checking isInError alone treats timeouts as
        // failures; isTimedOut tells the two apart.
        return new ConnResult(null, true, true);
    }

    static ConnResult createGood(Connection conn) {
        if (conn == null) {
            throw new IllegalArgumentException("conn cannot be null!");
        }
        return new ConnResult(conn, false, false);
    }

    boolean isInError() {
        return m_inError;
    }

    boolean isTimedOut() {
        return m_timedOut;
    }

    Connection getConn() {
        return m_conn;
    }
}
