package com.d2.db.core;

import com.d2.util.log.GLPrintWriter;
import com.d2.util.log.GlobalLog;

import oracle.jdbc.driver.OracleLog;

/**
 * Helper coordinating use of infrastructure logging with JDBC logging.
 *
 */
class JdbcLogger {

    static void setLogging(DbConnConfig config) {

        // Does nothing unless JDBC logging is enabled in the config.
        if (!config.useJDBCLogging()) return;
        
        GlobalLog.lh("DbConnPool.p_init(): Using JDBC Logging. "
                + "You must have  the debug driver or no logging "
                + "will be available");
        GlobalLog.lh("JdbcLogger: Using JDBC LogLevel:" + config.getJDBCLogLevel());

        // These calls are static, so the tracing and the writer apply to every connection in
        // the JVM.
        OracleLog.setTrace(true);
        java.sql.DriverManager.setLogWriter(new GLPrintWriter());
        
    }

}
