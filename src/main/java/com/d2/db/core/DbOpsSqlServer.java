package com.d2.db.core;

import com.d2.util.log.GlobalLog;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * SQL Server dialect; most members are placeholders returning null or false, so
 * convertSQLException maps every error to SQL_GENERIC.
 */
public class DbOpsSqlServer implements DbOps {
    /**
     * This class logs through commons-logging, unlike the other dialects, which use GlobalLog.
     */
    private static final Log LOG = LogFactory.getLog(DbOpsSqlServer.class);

    public String bitwiseAndFunc(String attr1, String attr2) {
        return "(" + attr1 + " & " + attr2 + ")";
    }

    public String bitwiseOrFunc(String attr1, String attr2) {
        return "(" + attr1 + " | " + attr2 + ")";
    }
    
    public void convertSQLException(SQLException e) throws DbException {
        // No error is classified here, so every SQLException is logged and then becomes
        // SQL_GENERIC.
        GlobalLog.lab("No conversion for SQLException: \n" + 
            DBConn.formatSqlException(e));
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

        // Always throws an unchecked exception; the message names a different method.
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
        // Ignores seqName and returns the same expression as the MySQL dialect.
        return "LAST_INSERT_ID()";
    }
    
    public String getIdentityForInsert(String seqName)
    {
        // Inserting NULL relies on the column filling in its own value; an explicit NULL into an
        // identity column may instead be rejected by SQL Server.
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
    
        return 0;
    }
    
    /**
     * Not implemented yet.
     */
    public String getPKName(String primaryKey) {
    
        return null;
    }

    public String getPKValue(String primaryValue) {
    
        // Returns null, unlike the Oracle version, so callers splicing it into SQL get the text
        // "null".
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
     * Always false, so connection-loss errors are never singled out here and fall through to
     * SQL_GENERIC.
     */
    public boolean isConnectionClosedError(SQLException e) {
    
        return false;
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
        // Returns IFNULL text like the MySQL class; SQL Server spells the function ISNULL, so
        // generated SQL may fail there.
        return "IFNULL(" + expr1 + ", " + replaceExprIfExpr1IsNull + ")";
    }
    
    public boolean isObjectExistsError(SQLException e) {
    
        return false;
    }
    
    public boolean isResourceBusyError(SQLException e) {
    
        return false;
    }
    
    public boolean isResourceError(SQLException e) {
    
        return false;
    }

    public boolean isTimeout(SQLException sqle) {
        // Always false, so timeouts are never detected for this dialect.
        return false;
    }

    /** 
    * Returns true if the SQL Server connection is bad.
    */
    public boolean isUsedConnBad(DbConnection c) { 
        boolean shouldCheck = c.shouldCheck();
        // Logs at info level on every call, including when the check is skipped.
        LOG.info("DbOpsSQLServer.shouldCheck:" + shouldCheck);
        if (!shouldCheck)
            return false;

        long t1 = System.currentTimeMillis();
        boolean retval = p_isUsedConnBad(c);
        long diff = System.currentTimeMillis() - t1;
        LOG.info("DbOpsSQLServer: msecs to check a conn: " + diff + ", isBadConnection: " + retval);
        return retval;
    }

    private boolean p_isUsedConnBad(DbConnection c) {
        Statement stmt = null;
        try {
            stmt = c.getConnection().createStatement();
            // The probe needs a table named account that the login can read; if it is missing or
            // not permitted, every connection is reported bad.
            stmt.executeQuery("select top 1 1 from account");
        }
        catch(SQLException e) {
            LOG.info("DbOpsSQLServer: conn is bad! " + e);
            // Any SQLException from connection, statement or query marks the connection bad.
            return true;
        }
        finally {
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
     * Not implemented yet.
     */
    public String limitRowsCmd( String cmd, int rows )
    {
        return null;
    }
    
    /**
     * Not implemented yet.
     */
    public DbBlob newDbBlob(Blob blob) {
    
        return null;
    }

    /**
     * Not implemented yet.
     */
    public DbClob newDbClob(Clob clob) {
    
        return null;
    }
    
    /**
     * Not implemented yet.
     */
    public String outerJoinFunc(String attr1, String attr2) {
    
        return null;
    }

    /**
     * Not implemented yet.
     */
    public String subStringFunc() {
    
        return null;
    }

    /**
     * Not implemented yet.
     */
    public String toSqlDate(Date date) {
    
        // Returns null, so date values cannot be rendered for this dialect and callers get no SQL
        // text.
        return null;
    }

    /**
     * Not implemented yet.
     */
    public String userFunc() {
    
        return null;
    }

    public DbType getDatabaseType() {
        return DbType.SQLSERVER;
    }
}
