package com.d2.db.core;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;

/**
* Interface which specifies various operations which might vary between 
* different databases.
*/

public interface DbOps {

    //returns a cmd that will return the "current identity" that was associated with
    //the <code>seqName</code> passed in.  <code>seqName</code> would represent
    //an Oracle sequence, a mysql or mssql field that has the auto increment option.  
    public String getCurrentIdentity(String seqName);

    //Returns a complete query that selects the current identity for <code>seqName</code>.
    public String getIdentityCmd(String seqName) throws DbException;

    /**
     * Returns the value expression to place in an INSERT for the identity column; callers splice
     * it into the VALUES list as is, so it must be a complete SQL expression.
     */
    public String getIdentityForInsert(String seqName);

    /**
     * Returns the SQL command which limits the number of rows that the given command will produce.
     * This is useful in cases when a query may return more rows than a process can handle.
     *
     * For Oracle add to the where clause
     * written cmd = <Old> and ROWNUM <= 1000
     *
     * @param cmd The command to limit the rows.
     * @return The aformentioned command to implement the limit.
     */
     public String limitRowsCmd(String cmd, int maxRows );

    /**
    * Returns the SQL command to return the current date.
    * <p>
    * This method exists because databases differ in the way they implement
    * returning the current date. For example, in Oracle, it is <tt>sysdate</tt>
    *
    * @return The proper SQL command to get the current date string
    */
    public String currDateFunc();

    /**
    * Computes the difference between 2 dates.
    * <p>
    * This method exists because databases differ in the way they implement
    * date diffs.
    * <p>
    * This method attempts to support the same date diff functions that SQLServer
    * supports.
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
    * @return A string representing the database expression for the difference.
    *
    * @see com.d2.db.core.DbOpsDef
    */
    public String dateDiffFunc(String d1, String d2, int datepart) throws DbException;

    /**
    * Adds/subtracts X datepart's to a date
    * <p>
    * This method attempts to support the same date add (dateadd) function that 
    * SQLServer supports.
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
    * @return A string representing the database expression for the new date.
    *
    * @see com.d2.db.core.DbOpsDef
    */
    public String dateAddFunc(String d, int amount, int datepart) throws DbException;

    /**
    * Returns SQL command to replace one expression with another that is
    * only evaluated when the first expression evaluates to NULL.  
    * <p>
    * This exists because databases have the same function 
    * but with different names.  
    * <p>
    * 
    * @param expr1 The expression to convert to.
    * @param replaceExprIfExpr1IsNull The expression that is used to replace 
    *                                 expr1 if expr1 is null.
    * @return A string representing the function,
    *         like <tt>nvl()</tt> for Oracle and <tt>IFNULL()</tt> for MySQL.
    */
    public String isNullFunc(String expr1, String replaceExprIfExpr1IsNull) ;

    /**
    * Sometimes you need just need part of a String, 
    * like you would do in the String.substring(start,end) java command. 
    * or this substringing may need to occur in SQL statements.
    * This databases use different subStringFunc-like commands.
    * <p>
    * Ex. SQLserver -> substring(myString,startPos,endPos)
    * <br> MySQL -> substring(myString,startPos,endPos)
    * <br> Oracle -> substr(myString,startPos,endPos)
    * @return the name of the substring function, e.g. substr for oracle
    */
    public String subStringFunc();

    /**
    *
    * @param attr1 the name of the attribute which will be compared to attr2.
    * @param attr2 the attribute which is a valid option when performing an outer join.
    * @return <code>(attr2 + " " + outer_join_syntax + attr1)</code>
    */
    public String outerJoinFunc(String attr1, String attr2);

    /**
    * Returns a string which consists of the <tt>BIT OR</tt> between attr1 and attr2.
    *
    * @param attr1 First argument to the <tt>BIT OR</tt> operator
    * @param attr2 Second argument to the <tt>BIT OR</tt> operator
    * @return The formatted string
    */
    public String bitwiseOrFunc(String attr1, String attr2);

    /**
    * Returns a string which consists of the <tt>BIT AND</tt> between attr1 and attr2.
    *
    * @param attr1 First argument to the <tt>BIT AND</tt> operator
    * @param attr2 Second argument to the <tt>BIT AND</tt> operator
    * @return The formatted string
    */
    public String bitwiseAndFunc(String attr1, String attr2);

    /**
    * returns true if the connection is not usable. false otherwise.
    * in general and especially if the result
    * is TRUE, DO NOT USE THIS DB CONNECTION.
    *
    * <p> This method differs from isUsedConnBad() in that much less is done to
    * evaluate if the connection is bad.  This method does not (and can not)
    * do any extensive tests on the connection to determine if the connection
    * is bad.  In short it is much quicker, but less accurate than isUsedConnBad()
    *
    * @param c the connection to check
    *
    * @return true === bad   false === good
    */
    public boolean isConnBad(Connection c);

    /**
    * returns true if the connection is not usable. false otherwise.
    * in general and especially if the result
    * is TRUE, DO NOT USE THIS DB CONNECTION.
    *
    * @param c the connection to check
    *
    * @return true === bad   false === good
    */
    public boolean isUsedConnBad(DbConnection c);

    /**
    * Function to hold a choosen lock on the underlying database
    */
    public String holdLockFunc();

    /**
    * Gets the user.
    * <br>ORACLE: USER
    */

    public String userFunc();

    /**
    * Converts a Date object to SQL
    * query syntax.
    * @param date to convert
    * @return the SQL String equivalent of the date given
    */
    public String toSqlDate(Date date);

    /**
    * Returns the text used to name a table's primary key column, since this
    * differs among databases.
    * @param columnName
    * @return : [each database] PK_column_name
    */
    public String getPKName(String columnName);

    /**
    * Same as <code>getPKName()</code>, except that it returns the text the
    * database uses for the value of the primary key column.
    * ie: . Oracle: 'xyz.nextval'
    * @param columnName
    * @return : [each database] PK value text
    */
    public String getPKValue(String columnName);

    /**
     * Empty blob reference in a database column.
     * @return String reference to the contents of the empty blob
     */
    public String emptyBlob();

    /**
     * Creates a DbBlob object given a blob.
     * @param blob The binary blob which is to be fitted into the DbBlob object.
     * @return A proper DbBlob object.
     */
    public DbBlob newDbBlob(Blob blob);


    /**
     * Empty clob reference in a database column.
     * @return Resulted string taking into account database reference to empty clob.
     */
    public String emptyClob();

    /**
     * Creates a DbClob object given a clob.
     * @param clob The clob which is to be fitted into the DbClob object.
     * @return A proper DbClob object.
     */
    public DbClob newDbClob(Clob clob);

    /** 
    * Test if the error code indicates that the connection will no longer
    * be able to be serviced.
    */
    public boolean isConnectionClosedError(SQLException e);

    /** 
    * Test for deadlock situations.
    */
    public boolean isDeadlockError(SQLException e);

    /**
    * Test for resource limit errors.
    */
    public boolean isResourceError(SQLException e);

    /** 
    * Test for resource busy situations.
    */
    public boolean isResourceBusyError(SQLException e);

    /** 
    * Test for attempt to delete parent of child.
    */
    public boolean isForeignKeyViolationError(SQLException e);

    /**
    * Determine if error is due to a dependant foreign key.
    */
    public boolean isDependentForeignKeyViolationError(SQLException e);

    /** 
    * Test for attempt to add duplicate values to primary key.
    */
    public boolean isDuplicateKeyError(SQLException e);

    /**
    * Return true if error is due to the fact that the current command
    * is being aborted due to another process.
    */
    public boolean isCommandAbortedError(SQLException e);

    /**
    * Returns true if the error is the result of an existing object.
    */
    public boolean isObjectExistsError(SQLException e);

    /**
    * Returns true if the database considers this error
    * to be a violation of contraints.
    * ex: ORA: 02290
    */
    public boolean isConstraintViolatedError(SQLException e);


    /**
     * data too large for the table
     */
    public boolean isDataTooLargeError(SQLException e);

    /**
    * Check to see if there is any an 'Oracle' type timeout error.
    */
    public boolean isTimeout(SQLException sqle);

    /**
    * Convert the current SQL exception into a proper DbException.
    */
    public void convertSQLException(SQLException e) throws DbException; 
    
    /**
    * Returns the next value of the named sequence.
    */
    public long getNextSequenceValue(DbRequest req, String sequenceName) throws DbException;

    /**
    * Return the type of the database this class defines functionality for.
    */
    public DbType getDatabaseType();
}
