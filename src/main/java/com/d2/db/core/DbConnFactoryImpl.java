/*
 * Opens JDBC connections through DriverManager and wraps each attempt in a ConnResult that is
 * good, in error, or timed out. The constructor loads the driver class once. create() then uses
 * the supplied DbOps twice: to reject a fresh connection that is not ready, and to tell a
 * connection timeout apart from other SQL failures. Failures are logged and turned into results
 * rather than thrown.
 */
package com.d2.db.core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class DbConnFactoryImpl implements DbConnFactory {
    private static final Log LOG = LogFactory.getLog(DbConnFactoryImpl.class);
    /**
     * Checks the state of new connections and classifies SQLExceptions.
     */
    private DbOps m_dbOps;
    /**
     * Constructor DbConnFactoryImpl.
     */
    DbConnFactoryImpl(String driverName, DbOps dbOps) throws Exception {
        //---------------------------------------------------
        //  Now get an instance of the database driver.
        //---------------------------------------------------
        Class.forName(driverName);

        // This is reached only after the driver class has loaded; if Class.forName fails, the
        // constructor throws and no factory is created.
        m_dbOps = dbOps;
    }

    /**
     * Every path assigns result, so the caller always gets a non-null ConnResult and never an
     * exception.
     */
    public ConnResult create(ConnProps connProps) {
        //---------------------------------------------------
        //  Get the Connection now.
        //---------------------------------------------------
        ConnResult result = null;
        Connection conn = null;

        try {
            LOG.debug("ConnProps:database:::: " + connProps.getDatabase());
            LOG.debug("ConnProps:::: " + connProps.getProps().keySet());
            // The JDBC URL is taken from getDatabase(). Only the names of the props are logged
            // above, so credentials stay out of the log.
            conn = DriverManager.getConnection(connProps.getDatabase(), connProps.getProps());
            LOG.info("DbConnFactoryImpl: Allocated new connection: " + conn.hashCode());
            // Warnings are only logged and never cause the connection to be rejected.
            p_printWarnings(conn);

            // A connection that DbOps reports as bad is closed before an in-error result is
            // returned. Any failure while closing is ignored.
            if (m_dbOps.isConnBad(conn)) {
                LOG.info("DbConnFactoryImp.create: Found a conn that wasn't ready");
                try {conn.close();
                }catch (Exception ee) {}

                result = ConnResult.createInError();
            }
            else {
                result = ConnResult.createGood(conn);
            }
        }
        catch (SQLException sqle) {
            LOG.info("DbConnFactoryImpl.create(): unable to allocate conn: " + sqle);
            // A timeout is logged in one short line, while any other SQLException is logged in
            // full.
            result = m_dbOps.isTimeout(sqle) ? ConnResult.createTimedOut() : ConnResult.createInError();

            if (result.isTimedOut()) {
                //----------------------------------------------------
                // If this is a timeout ignore the complete Exception.
                //----------------------------------------------------
                LOG.info("DbConnFactoryImpl: Got a timeout while trying to connect");
            }
            else {
                //----------------------------------------------------
                // If this is not a timeout print the whole SQSException info
                //----------------------------------------------------
                LOG.info(DBConn.formatSqlException(conn,sqle));
            }
        }
        catch (Exception e) {
            LOG.info("DbConnFactoryImpl.create(): unable to allocate conn");
            // Non-SQL failures are logged with a stack trace and reported as in error.
            LOG.error(e, e);
            result = ConnResult.createInError();
        }

       return result;
    }


    /**
     * Walks the whole chain of warnings on the new connection. Any exception stops the walk
     * silently, so it cannot fail create().
     */
    private void p_printWarnings(Connection conn) {
        try {
            SQLWarning w = conn.getWarnings();
            while (w != null) {
                LOG.info("DbConnFactoryImpl: New conn WARNINGS: " +
                        " (note that these may be ok): " +
                        w +
                        ":errorCode=" +
                        w.getErrorCode());
                w = w.getNextWarning();
            }
        }
        catch (Exception e) {
            //---------------------------------------------------
            //  Ignore
            //---------------------------------------------------
        }
    }

}
