/*
 * Produces Oracle SQL fragments for sequences, row limits, date arithmetic, null substitution,
 * bitwise operators, outer joins, row locks and empty LOB values. It also classifies SQLExceptions
 * by comparing getErrorCode() against the static codes declared at the top. The is...Error
 * predicates can be called on their own, and convertSQLException chains them to turn the first
 * match into a DbException code. Used connections are probed by running a one-row query against
 * DUAL. The class keeps no per-instance state, and extending DbOpsDef lets the date switches name
 * the DATEPART constants without qualification.
 */
package com.d2.db.core;

import com.d2.util.log.GlobalLog;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

public class DbOpsOracle extends DbOpsDef implements DbOps {

    // Error codes.
    //
    private static int ORA_DUPLICATE_KEY_ERROR = 1;
    private static int ORA_FOREIGN_KEY_VIOLATION = 2291;
    private static int ORA_CHILD_RECORD_FOUND = 2292;
    private static int ORA_DEADLOCK_ERROR = 60;      
    private static int ORA_CONSTRAINT_VIOLATED = 2290;
    private static int ORA_RESOURCE_BUSY = 54;
    private static int ORA_VALUE_TOO_LARGE_FOR_COLUMN = 1438;
    private static final int EXHAUSTED_RESULT_SET = 17011;
    private static final int BROKEN_PIPE = 17002;
    private static final int CONNECTION_CLOSED = 17008;
    private static final int NO_STATEMENT_PARSED = 1003;
    private static final int INIT_IN_PROGRESS = 1033;
    private static final int DB_NOT_AVAILABLE = 1034;
    private static final int NO_MORE_DATA_IN_SOCKET = 17410;
    private static final int SESSION_KILLED = 28; 
    private static int VALUE_TOO_LARGE_FOR_COLUMN = 1401;
    private static final int RESOURCE_ERR_1 = 2395;
    private static final int RESOURCE_ERR_2 = 2393;
    private static final int RESOURCE_ERR_3 = 7455;
    private static final int DATA_TOO_LARGE = 17070;
    private static final int IMMEDIATE_SHUTDOWN = 1089;

    /**
     * Builds a complete query for the sequence's current value, e.g. ORDER_SEQ gives "select
     * ORDER_SEQ.currval from DUAL"; Oracle only answers CURRVAL after NEXTVAL has been used on
     * that sequence in the same session.
     */
    public String getIdentityCmd(String seqName) throws DbException 
    {
        // A null name would otherwise produce "select null.currval from DUAL", so it is rejected
        // early with INVALID_DATA.
        if (seqName == null){
            GlobalLog.lh("DbOpsOracle.getIdentityCmd(): seqName is null");
            throw new DbException(DbException.INVALID_DATA);
        }
        StringBuffer sb = new StringBuffer("select ");
        sb.append(seqName); 
        sb.append(".currval from DUAL");

        return sb.toString();
    }
    
    /**
     * Bare expression form of the current value, for embedding in a larger statement rather than
     * running alone like getIdentityCmd's result.
     */
    public String getCurrentIdentity(String seqName)
    {
        return seqName + ".CURRVAL";
    }
    
    /**
     * Placed in an INSERT's value list, seqName.NEXTVAL draws a new number and sets the session's
     * CURRVAL that getCurrentIdentity and getIdentityCmd read back.
     */
    public String getIdentityForInsert(String seqName)
    {
        return seqName + ".NEXTVAL";
    }
    
    /**
     * Appends the ROWNUM bound as an extra AND condition, so cmd must already end inside a WHERE
     * clause; "select * from t where a = 1" with rows 1000 becomes "select * from t where a = 1
     * and ROWNUM <= 1000".
     */
    public String limitRowsCmd( String cmd, int rows )
    {
        StringBuffer sb = new StringBuffer();

        sb.append( cmd );
        sb.append( " and ROWNUM <= " + rows );

        return sb.toString();
    }
    
    public String currDateFunc() {
    
        return "SYSDATE";
    }

    /**
     * Subtracting two Oracle dates yields days, so d2 - d1 is scaled into the requested unit; with
     * d1 "a", d2 "b" and DATEPART_HOUR the result is "(b - a) * 24.0", because the double
     * multiplier prints with a decimal point.
     */
    public String dateDiffFunc(String d1, String d2, int datepart) throws DbException {

        double multiplier = 0;

        // The YEAR and MONTH factors turn days into fractional years or months, so 73 days times
        // 0.00274 gives about 0.2 years.
        switch(datepart) {
            case DATEPART_YEAR:
                multiplier = 0.00274;
                break;
            case DATEPART_MONTH:
                multiplier = 0.03334;
                break;
            case DATEPART_DAY:
                multiplier = 1;
                break;
            case DATEPART_HOUR:
                multiplier = 24;
                break;
            case DATEPART_MINUTE:
                multiplier = 1440;
                break;
            case DATEPART_SECOND:
                multiplier = 86400;
                break;
            default:
                break;
        }

        // No valid case leaves the multiplier at zero, so zero means datepart was outside 1 to 6,
        // and the call fails with INVALID_DATA instead of emitting a product of zero.
        if (multiplier == 0) {
            GlobalLog.lh("DbOpsOracle.dateDiffFunc(): unknown datepart argument: " + datepart);
            throw new DbException(DbException.INVALID_DATA);
        }

        StringBuffer sb = new StringBuffer("(");
        sb.append(d2 + " - ");
        sb.append(d1 + ") * ");
        sb.append(multiplier);

        return sb.toString();

    }
    
 
    /**
     * Adding a number to an Oracle date adds that many days, so amount is first converted to days;
     * amount 3 with DATEPART_HOUR gives "( d + (3/24.0) ) ", which is 0.125 days.
     */
    public String dateAddFunc(String d, int amount, int datepart) throws DbException {

        double multiplier = 0;

        switch(datepart) {
            case DATEPART_YEAR:
                multiplier = 0.00274;
                break;
            case DATEPART_MONTH:
                multiplier = 0.03334;
                break;
            case DATEPART_DAY:
                multiplier = 1;
                break;
            case DATEPART_HOUR:
                multiplier = 24;
                break;
            case DATEPART_MINUTE:
                multiplier = 1440;
                break;
            case DATEPART_SECOND:
                multiplier = 86400;
                break;
            default:
                break;
        }

        // As in dateDiffFunc, a zero multiplier means an unknown datepart and is rejected.
        if (multiplier == 0) {
            GlobalLog.lh("DbOpsOracle.dateDiffFunc(): unknown datepart argument: " + datepart);
            throw new DbException(DbException.INVALID_DATA);
        }

        StringBuffer sb = new StringBuffer("( ");
        sb.append(d + " + (");
        sb.append(amount + "/");
        sb.append(multiplier);
        sb.append(") ) ");

        return sb.toString();

    }

    /**
     * nvl yields the second argument only when expr1 is NULL; both arguments are inserted
     * verbatim, so callers must quote any literals themselves.
     */
    public String isNullFunc(String expr1, String replaceExprIfExpr1IsNull) {
        return "nvl(" + expr1 + ", " + replaceExprIfExpr1IsNull + ")";
    }

    /**
     * Only the function name is returned, so callers append their own argument list, such as
     * "substr(name, 1, 3)".
     */
    public String subStringFunc() {
    
        return "substr";
    }

    /**
     * The (+) marker sits on attr2's side, which makes attr2's table the optional one: "a.id" and
     * "b.id" give "b.id (+)= a.id", keeping every row of a's table even when no b row matches.
     */
    public String outerJoinFunc(String attr1, String attr2) {
    
        return attr2 + " " + "(+)= " + attr1;
    }
    
    /**
     * Each operand appears twice and the result is not parenthesized, so callers wrap it before
     * combining it with other operators; with 6 and 3, 6 - BITAND(6,3) + 3 is 6 - 2 + 3 = 7, the
     * bitwise OR.
     */
    public String bitwiseOrFunc(String attr1, String attr2) {
    
        // Oracle does not have a BITOR() function. You can use
        // this formula: a or b == a - bitand(a, b) + b
        return attr1 + " - BITAND(" + attr1 + "," + attr2 + ") + " + attr2;
    }

    public String bitwiseAndFunc(String attr1, String attr2) {
    
        return "BITAND(" + attr1 + ", " + attr2 +")";
    }

    public boolean isConnBad(Connection c) {

        return false;
    }

    /**
     * A DbConnection whose shouldCheck() is false is reported good without touching the database;
     * otherwise p_isUsedConnBad runs the probe, and the time it took in milliseconds is logged.
     */
    public boolean isUsedConnBad(DbConnection c) {
        if (!c.shouldCheck())
            return false;

        long t1 = System.currentTimeMillis();
        boolean retval = p_isUsedConnBad(c);
        long diff = System.currentTimeMillis() - t1;

        GlobalLog.lh("DbOpsOracle: msecs to check a conn: " + diff);
        return retval;
    }

    /**
     * Any SQLException while creating the statement or running the DUAL query marks the connection
     * bad; the result set is never read, because only whether the query succeeds matters.
     */
    private boolean p_isUsedConnBad(DbConnection c) {
        Statement stmt = null;
        try {
            stmt = c.getConnection().createStatement();
            stmt.executeQuery("select 1 from dual");
        }
        catch(SQLException e) {
            GlobalLog.lh("DbOpsOracle: conn is bad! " + e);
            return true;
        }
        finally {
            // The finally block also runs after the early return true, and close failures are
            // swallowed so they cannot replace the probe's verdict.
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
     * Appended after a SELECT, FOR UPDATE locks the selected rows until the transaction ends.
     */
    public String holdLockFunc() {
    
        return "FOR UPDATE";
    }
    
    public String userFunc() {
    
        return "USER";
    }

    public String toSqlDate(Date date) {
      return( DBConn.p_dateToSqlDate(date) );
    }

    /**
     * The trailing comma and space let the name be spliced into the front of an INSERT column
     * list, e.g. "ID" gives "ID, ".
     */
    public String getPKName(String columnName) {
    
        return columnName + ", ";
    }
    
    /**
     * Pairs with getPKName in the values list: the argument is a sequence name, so "ID_SEQ" gives
     * "ID_SEQ.NEXTVAL, ", and each use draws a new key.
     */
    public String getPKValue(String value) {
    
        return value + ".NEXTVAL, ";
    }

    /**
     * Returns the query portion to get the string reference to an empty blob.
     * @return The query substring to use in place of an empty blob.
     */
    public String emptyBlob() {

        // EMPTY_BLOB() stores an empty LOB locator, which can later be written through, rather
        // than a NULL column.
        return "EMPTY_BLOB()";
    }
    
    /**
     * Creates a DbBlobOracle object given a blob.
     * @param blob The binary blob which is to be fitted into the DbBlobOracle object.
     * @return A proper DbBlobOracle object.
     */
    public DbBlob newDbBlob(Blob blob) {
    
        return new DbBlobOracle(this, blob);
    }

    /**
     * Returns the query portion to get the string reference to an empty clob.
     * @return The query substring to use in place of an empty clob.
     */
    public String emptyClob() {

        return "EMPTY_CLOB()";
    }
    
    /**
     * Creates a DbClobOracle object given a clob.
     * @param clob The clob which is to be fitted into the DbClobOracle object.
     * @return A proper DbClobOracle object.
     */
    public DbClob newDbClob(Clob clob) {
    
        return new DbClobOracle(this, clob);
    }

    /**
     * Six codes mean the session cannot continue; in convertSQLException a match here becomes
     * BROKEN_PIPE unless an earlier predicate already matched.
     */
    public boolean isConnectionClosedError(SQLException e) {
        int ec = e.getErrorCode();
        return ((ec == BROKEN_PIPE) || (ec == DB_NOT_AVAILABLE) || (ec == INIT_IN_PROGRESS) ||
                (ec == NO_MORE_DATA_IN_SOCKET) || (ec == CONNECTION_CLOSED) || (ec == SESSION_KILLED));
     }
    
    public boolean isDeadlockError(SQLException e) {
    
        int ec = e.getErrorCode();
        if (ec == ORA_DEADLOCK_ERROR) {
            return true;
        }
        return false;
    }
    
    public boolean isResourceBusyError(SQLException e) {
    
        int ec = e.getErrorCode();
        if (ec == ORA_RESOURCE_BUSY) {
            return true;
        }
        return false;
    }
    
    public boolean isForeignKeyViolationError(SQLException e) {
    
        int ec = e.getErrorCode();
        if (ec == ORA_FOREIGN_KEY_VIOLATION) {
            return true;
        }
        return false;
    }
    
    public boolean isDependentForeignKeyViolationError(SQLException e) {
    
        // Deleting a parent row that child rows still refer to: "child record found".
        return e.getErrorCode() == ORA_CHILD_RECORD_FOUND;
    }
    
    public boolean isDuplicateKeyError(SQLException e) {
    
        int ec = e.getErrorCode();
        if (ec == ORA_DUPLICATE_KEY_ERROR) {
            return true;
        }
        return false;
    }

    public boolean isCommandAbortedError(SQLException e) {

        return false;
    }

    public boolean isObjectExistsError(SQLException e) {

        return false;
    }

    public boolean isResourceError(SQLException e) {

        return ((e.getErrorCode() == RESOURCE_ERR_1) ||
                (e.getErrorCode() == RESOURCE_ERR_2) ||
                (e.getErrorCode() == RESOURCE_ERR_3));
    }

    public boolean isConstraintViolatedError(SQLException e) {
    
        int ec = e.getErrorCode();
        if (ec == ORA_CONSTRAINT_VIOLATED) {
            return true;
        }
        return false;
    }

    /**
     * Three codes count as too large, and convertSQLException maps all of them to the single
     * DATA_TOO_LARGE outcome.
     */
    public boolean isDataTooLargeError(SQLException sqle) {

        int ec = sqle.getErrorCode();

        if ((ec == DATA_TOO_LARGE) ||
            (ec == VALUE_TOO_LARGE_FOR_COLUMN) ||
            (ec == ORA_VALUE_TOO_LARGE_FOR_COLUMN)) {
            return true;
        }

        return false;
    }

    /**
     * This predicate and the next two are Oracle-only and not part of DbOps; they are reached
     * through this class directly or through convertSQLException.
     */
    public boolean isExhaustedResultSetError(SQLException e) {
        int ec = e.getErrorCode();
        if (ec == EXHAUSTED_RESULT_SET) {
            return true;
        }
        return false;
    }
	
    public boolean isNoStatementParsedError(SQLException e) {
        int ec = e.getErrorCode();
        if (ec == NO_STATEMENT_PARSED) {
            return true;
        }
        return false;
    }

    public boolean isImmediateShutdownError(SQLException sqle) {
        int ec = sqle.getErrorCode();
        if (ec == IMMEDIATE_SHUTDOWN) 
            return true;
        return false;
    }

    /**
     * Never returns normally: the predicates are tried in the order below, and the first that
     * matches chooses the DbException code, with e passed along; an exception that matches none is
     * logged in full and becomes SQL_GENERIC.
     */
    public void convertSQLException(SQLException e) throws DbException {

        if (isDeadlockError(e)) {
            throw new DbException(DbException.SQL_DEADLOCK, e);
        }
        else if (isDuplicateKeyError(e)) {
            throw new DbException(DbException.DUPLICATE_KEY, e);
        }
        else if (isForeignKeyViolationError(e)) {
            throw new DbException(DbException.FOREIGN_KEY_VIOLATION, e);
		}
        else if (isDependentForeignKeyViolationError(e)) {
            throw new DbException(DbException.DEPENDENT_FOREIGN_KEY_VIOLATION, e);
        }
		else if (isCommandAbortedError(e)) {
			throw new DbException(DbException.COMMAND_ABORTED, e);
		}
		else if (isObjectExistsError(e)) {
			throw new DbException(DbException.OBJECT_EXISTS, e);
		}
		else if (isConstraintViolatedError(e)) {
			throw new DbException(DbException.CONSTRAINT_VIOLATED, e);
        }
		else if (isResourceError(e)) {
			throw new DbException(DbException.RESOURCE_LIMIT_EXCEEDED, e);
        }
        else if (isConnectionClosedError(e)) {
            throw new DbException(DbException.BROKEN_PIPE, e);
        }
		else if (isDataTooLargeError(e)) {
			throw new DbException(DbException.DATA_TOO_LARGE, e);
        }
		else if (isNoStatementParsedError(e)) {
			throw new DbException(DbException.NO_STATEMENT_PARSED, e);
            }
		else if (isExhaustedResultSetError(e)) {
                    throw new DbException(DbException.EXHAUSTED_RESULT_SET, e);
		}
        else if (isResourceBusyError(e)) {
			throw new DbException(DbException.RESOURCE_BUSY, e);
        }
		else if (isImmediateShutdownError(e)) {
			throw new DbException(DbException.IMMEDIATE_SHUTDOWN, e);
            }
		else {
			GlobalLog.lab("No conversion for SQLException: \n" + 
                          DBConn.formatSqlException(e));
                        throw new DbException(DbException.SQL_GENERIC, e);
		}
	}
	
	
    /**
     * Draws a new value with a one-row query such as "SELECT ORDER_SEQ.NEXTVAL FROM DUAL"; each
     * call consumes a number from the sequence.
     */
    public long getNextSequenceValue(DbRequest req, String sequenceName) throws DbException {
        String cmd = null;
        long value = 0;
        SQLResultSet rs = null;
        
        cmd = "SELECT " + sequenceName + ".NEXTVAL FROM DUAL";
        
        rs = req.execute(cmd, true);
        
        // Only the first column of the first row is read; an empty result raises SQL_GENERIC
        // instead of returning the initial 0.
        if (rs.next()) {
            value = rs.getLong(1);
        }
        else {
            throw new DbException(DbException.SQL_GENERIC, "Did not get anything back from: " + cmd + ". Perhaps the sequence number is missing from the db?");
        }
        
        return value;
    }

    /**
     * Logs the message and code on every call, then matches only BROKEN_PIPE whose message
     * contains "read timed out" after its first character, since an indexOf result of 0 fails the
     * greater-than-zero test.
     */
    public boolean isTimeout(SQLException sqle) {
        String msg = sqle.getMessage();
        int errCode = sqle.getErrorCode();

        GlobalLog.lh("MESSAGE = " + msg);
        GlobalLog.lh("ERRCODE = " + errCode);

        return ((errCode == BROKEN_PIPE) && (msg != null) && (msg.indexOf("read timed out") > 0));
    }

    public DbType getDatabaseType() {
        return DbType.ORACLE;
    }
}
