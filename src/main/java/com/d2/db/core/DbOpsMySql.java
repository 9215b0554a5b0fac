package com.d2.db.core;

import com.d2.util.log.GlobalLog;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

/**
 * MySQL dialect; many members return null, 0 or false, so callers must handle those results from
 * this class.
 */
public class DbOpsMySql implements DbOps {

    // Error codes.
    //
    private static final int BROKEN_PIPE = 17002;
    /**
     * These codes match the Oracle set in DbOpsOracle and are compared against getErrorCode(), so
     * they only match when the driver reports the same numbers.
     */
    private static final int CONNECTION_CLOSED = 17008;
    private static final int INIT_IN_PROGRESS = 1033; 
    private static final int DB_NOT_AVAILABLE = 1034;
    private static final int NO_MORE_DATA_IN_SOCKET = 17410;
    private static final int SESSION_KILLED = 28; 

    public String bitwiseAndFunc(String attr1, String attr2) {
        return "(" + attr1 + " & " + attr2 + ")";
    }

    public String bitwiseOrFunc(String attr1, String attr2) {
        return "(" + attr1 + " | " + attr2 + ")";
    }

    public void convertSQLException(SQLException e) throws DbException {
        DbConnPoolImpl.LOG.error(e, e);
        throw new DbException(DbException.SQL_GENERIC, e);
    }

    /**
    * Returns the SQL command to return the current date. Not 
    * implemented yet.
    * <p>
    * This method exists because databases differ in the way they implement
    * returning the current date. For example, the 'current date' on MySQL is
    * <tt>now()</tt>, and in Oracle, it is <tt>sysdate</tt>
    *
    * @return The proper SQL command to get the current date string
    */
    public String currDateFunc() {

        // Always throws, so any caller building SQL with currDateFunc on this dialect gets an
        // unchecked exception rather than a string.
        throw new UnsupportedOperationException("bitwiseAndFunc()");
    }

 
    /**
    * Not implemented yet.
    *
    * @param d1 First date in the diff
    * @param d2 Second date in the diff
    * @param datepart Either <br>
    *   DbOpsDef.DATEPART_YEAR<br>
    *   DbOpsDef.DATEPART_SECOND<br>
    *   DbOpsDef.DATEPART_MINUTE<br>
    *   DbOpsDef.DATEPART_HOUR<br>
    *   DbOpsDef.DATEPART_DAY<br>
    *   DbOpsDef.DATEPART_MONTH<br>
    * @return null
    *
    * @see com.d2.db.core.DbOpsDef
    */

    public String dateDiffFunc(String d1, String d2, int datepart) throws DbException {
        // Returns null, so a caller concatenating the result into SQL gets the text "null".
        return null;
    }
    
    /**
    * Not implemented yet.
    *
    * @param d date to be added
    * @param amount how many dateparts to add to d
    * @param datepart Either <br>
    *   DbOpsDef.DATEPART_YEAR<br>
    *   DbOpsDef.DATEPART_SECOND<br>
    *   DbOpsDef.DATEPART_MINUTE<br>
    *   DbOpsDef.DATEPART_HOUR<br>
    *   DbOpsDef.DATEPART_DAY<br>
    *   DbOpsDef.DATEPART_MONTH<br>
    * @return null
    *
    * @see com.d2.db.core.DbOpsDef
    */

    public String dateAddFunc(String d, int amount, int datepart) throws DbException {
        // Returns null for every datepart, including codes outside DbOpsDef, with no DbException.
        return null;
    }

    /**
     * Returns the query portion to get the string reference to an empty blob.
     * Not implemented yet.
     *
     * @return The query substring to use in place of an empty blob.
     */
    public String emptyBlob() {
    
        return null;
    }
    
    /**
     * Returns the query portion to get the string reference to an empty clob.
     * Not implemented yet.
     *
     * @return The query substring to use in place of an empty clob.
     */
    public String emptyClob() {
    
        return null;
    }

    public String getCurrentIdentity(String seqName)
    {
        // Ignores seqName; the value refers to the last auto-increment value on the same
        // connection, so it must be read on the connection that did the insert.
        return "LAST_INSERT_ID()";
    }
    
    public String getIdentityForInsert(String seqName)
    {
        // Inserting NULL lets an auto-increment column assign its own value, which
        // getCurrentIdentity then reads back.
        return "NULL";
    }
    
    /**
     * Not implemented yet.
     */
    public String getIdentityCmd(String seqName) throws DbException {
    
        return null;
    }
    
    /**
     * Not implemented yet.
     */
    public long getNextSequenceValue(DbRequest req, String sequenceName) throws DbException {
    
        // Returns 0 for every sequence, so a caller cannot tell this from a real value of 0.
        return 0;
    }
    
    /**
     * Not implemented yet.
     */
    public String getPKName(String primaryKey) {
    
        return null;
    }
    
    /**
     * Not implemented yet.
     */
    public String getPKValue(String primaryValue) {
    
        return null;
    }
    
    /**
     * Not implemented yet.
     */
    public String holdLockFunc() {
    
        return null;
    }
    
    public boolean isCommandAbortedError(SQLException e) {
    
        return false;
    }

    public boolean isConnBad(Connection c) {
    
        return false;
    }

    /**
     * A true result means the connection should be dropped rather than retried. The MySQL driver
     * reports a lost or closed connection with error code 0 and an SQLState of class 08, such as
     * 08S01 (link failure) or 08003 (connection closed).
     */
    public boolean isConnectionClosedError(SQLException e) {
        int ec = e.getErrorCode();

        return (
                (ec == BROKEN_PIPE) || 
                (ec == DB_NOT_AVAILABLE) ||
                (ec == INIT_IN_PROGRESS) ||
                (ec == NO_MORE_DATA_IN_SOCKET) ||
                (ec == CONNECTION_CLOSED) ||
                (ec == SESSION_KILLED) ||
                (e.getSQLState() != null && e.getSQLState().startsWith("08"))
               );
     }

    public boolean isConstraintViolatedError(SQLException e) {
    
        return false;
    }

    public boolean isDataTooLargeError(SQLException e) {
    
        return false;
    }
    
    public boolean isDeadlockError(SQLException e) {
    
        return false;
    }
    
    public boolean isDependentForeignKeyViolationError(SQLException e) {
    
        return false;
    }
    
    public boolean isDuplicateKeyError(SQLException e) {
    
        return false;
    }
    
    public boolean isForeignKeyViolationError(SQLException e) {
    
        return false;
    }
    
    public String isNullFunc(String expr1, String replaceExprIfExpr1IsNull) {
        return "IFNULL(" + expr1 + ", " + replaceExprIfExpr1IsNull + ")";
    }
    
    public boolean isObjectExistsError(SQLException e) {
    
        return false;
    }
    /**
     * Not final, unlike the codes beside it, so it can be reassigned at runtime.
     */
    private static int ORA_RESOURCE_BUSY = 54;
    private static final int RESOURCE_ERR_1 = 2395;
    private static final int RESOURCE_ERR_2 = 2393;
    private static final int RESOURCE_ERR_3 = 7455;
    
    public boolean isResourceBusyError(SQLException e) {
    
        int ec = e.getErrorCode();
        if (ec == ORA_RESOURCE_BUSY) {
            return true;
        }
        return false;
    }

    /**
     * Reads the error code once per comparison; the three codes are the same as in DbOpsOracle.
     */
    public boolean isResourceError(SQLException e) {

        return ((e.getErrorCode() == RESOURCE_ERR_1) ||
                (e.getErrorCode() == RESOURCE_ERR_2) ||
                (e.getErrorCode() == RESOURCE_ERR_3));
    }

    public boolean isTimeout(SQLException sqle) {
        String msg = sqle.getMessage();
        int errCode = sqle.getErrorCode();

        GlobalLog.lh("MESSAGE = " + msg);
        GlobalLog.lh("ERRCODE = " + errCode);

        // indexOf must be greater than 0, so a message that starts with the phrase does not count;
        // the match is also case-sensitive.
        return ((errCode == BROKEN_PIPE) && (msg != null) && (msg.indexOf("read timed out") > 0));
    }

    /**
     * Returns true if the Db Connection is bad.
     * The check is skipped if the
     * value of DbConnection.shouldCheck is false.
     * @param c The Db connection to check
     */
    public boolean isUsedConnBad(DbConnection c) {
        // Skipping the check reports the connection good without touching it.
        if (!c.shouldCheck())
            return false;

        // Times the probe only for the log line; the elapsed value does not affect the result.
        long t1 = System.currentTimeMillis();
        boolean retval = p_isUsedConnBad(c);
        long diff = System.currentTimeMillis() - t1;

        // The log prefix says DbOpsOracle although this is the MySQL class, so searches by class
        // name will miss it.
        GlobalLog.lh("DbOpsOracle: msecs to check a conn: " + diff);
        return retval;
    }

    private boolean p_isUsedConnBad(DbConnection c) {
        // The probe's result set is never read; only whether executing it throws matters.
        String sql = "select 1 from dual";
        Statement stmt = null;
        try {
            stmt = c.getConnection().createStatement();
            stmt.executeQuery(sql);
        }
        catch(SQLException e) {
            GlobalLog.lh("DbOpsMySql: conn is bad! " + e);
            // Any SQLException, including one from getConnection or createStatement, marks the
            // connection bad.
            return true;
        }
        finally {
            // Close errors are swallowed so they cannot change the verdict; the finally block
            // still runs after the return true.
            if (stmt != null) {
                // for stmt.close() exceptions
                try {
                    stmt.close();
                }
                catch(Exception e) {
                }
            }
        }

        return false;
    }

    /**
     * Returns null right now. Implement this later.
     */
    public String limitRowsCmd( String cmd, int rows )
    {
        // Returns null, so callers get no row limit and no query text.
        return null;
    }
        
    /**
     * Returns null right now. Implement this later.
     */
    public DbBlob newDbBlob(Blob blob) {
    
        return null;
    }

    /**
     * Returns null right now. Implement this later.
     */
    public DbClob newDbClob(Clob clob) {
    
        return null;
    }
    
    /**
     * Returns null right now. Implement this later.
     */
    public String outerJoinFunc(String attr1, String attr2) {
    
        return null;
    }

    /**
     * Returns null right now. Implement this later.
     */
    public String subStringFunc() {
    
        return null;
    }

    public String toSqlDate(Date date) {
      // Shares the date formatting with the Oracle dialect.
      return( DBConn.p_dateToSqlDate(date) );
    }

    /**
     * Returns null right now. Implement this later.
     */
    public String userFunc() {
    
        return null;
    }

    public DbType getDatabaseType() {
        return DbType.MYSQL;
    }
}
