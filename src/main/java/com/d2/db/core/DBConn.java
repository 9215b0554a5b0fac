package com.d2.db.core;

import com.d2.serv.ServerPublic.JavaLog;
import com.d2.util.StringUtils;
import com.d2.util.log.GA;
import com.d2.util.log.StackTrace;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The DBConn class gives access to pooled database connections and requests,
 * and has static helpers for transactions, printing out errors, and preparing
 * strings and dates for SQL statements.  Note that all of the returned 
 * Connections must be put back into the pool (see putConn())
 * 
 * DBConn can also be created on top of an existing connection pool.
 */

public class DBConn  {
	/**
	 * Shared by all instances; each constructor overwrites it, so the most recently built DBConn
	 * decides where the static helpers log. It stays null until a DBConn is built, and
	 * p_printSqlError uses it for closed-connection errors.
	 */
	public static JavaLog sLog = null;

	/**
	 * Used by the static helpers to spot "connection closed" errors; it is Oracle-specific
	 * whatever the pool's own ops are.
	 */
	private static DbOps gDbOps = new DbOpsOracle();
	protected DbConnPool mConnPool;
	protected DbOps mDbOps;
	protected DbRequestFactory mReqFactory;

	public DBConn(DbConnConfig  connConfig, JavaLog sLog ) {
		// This line also writes the static field, because the parameter has the same name.
		this.sLog = sLog;
		sLog.info("DBConn.java: Initializing the connection pool for "+ connConfig);
		mConnPool = new DbConnPoolImpl(connConfig, sLog);
		mDbOps = mConnPool.getOps();
		mReqFactory = new DbRequestFactory(mConnPool, sLog);

		// The pool is checked only after the factory has been created; when it fails, the
		// half-built pool is not closed here.
		if (mConnPool.isInError()) {
			throw new RuntimeException("DBConn.ctor: ERROR initializing mConnPool!");
		}
	}

	public DBConn(DbConnPool connPool, JavaLog sLog) {
		this.sLog = sLog;
		// verify state
		if (connPool == null) {
			throw new RuntimeException("DBConn.ctor: connPool is NULL!");
		}

		// use existing connection pool
		mConnPool = connPool;

		mDbOps = mConnPool.getOps();
		mReqFactory = new DbRequestFactory(mConnPool, sLog);
	}

	public DbOps getDbOps() {
		return mDbOps;
	}

	public DbRequestFactory getDbRequestFactory() {
		return mReqFactory;
	}

	public DbRequest createRequest() throws DbException {
		return mReqFactory.createRequest(false);
	}

	public DbRequest createRequest(boolean isTransaction) throws DbException {
		return mReqFactory.createRequest(isTransaction);
	}

	public DbConnPool getConnPool() {
		return mConnPool;
	}

	/**
	 * Every connection taken from the pool must be handed back through putConn.
	 */
	public Connection getConnBlock() {
		return mConnPool.getConnBlock();
	}

	public void putConn(Connection conn) {
		mConnPool.putConn(conn);
	}

	public static void printSqlException(SQLException e) {
		GA.lab(formatSqlException(e));
	}

	public static String formatSqlException(SQLException e) {
		return formatSqlException((Connection) null, e);
	}

	/**
	* formats an SQLException and all its cascaded exceptions
	* a printable string
	*/
	public static String formatSqlException(DbConnPool connPool, SQLException e) {
		Connection conn = null;
		if (connPool != null) { 
			// Connection details are added to the message only when the pool can supply a
			// connection.
			conn = connPool.getSuppliedConnection();
		}
		return formatSqlException(conn, e);
	}

	/**
	* formats an SQLException and all its cascaded exceptions
	* a printable string
	*/
	public static String formatSqlException(Connection conn, SQLException e) {
		StringBuffer sbuf = new StringBuffer();

		if (conn != null) {
			sbuf.append(formatConnectionInfo(conn));
		}

		sbuf.append("--- SQLException ---\n");
		// Follows the chain of SQLExceptions so that driver errors further down the chain are not
		// lost.
		while (e != null) {
			sbuf.append("Message:   ").append(e.getMessage()).append("\nSQLState:  ").append(e.getSQLState()).append("\nErrorCode: ").append(e.getErrorCode()).append("\n").append(StackTrace.getTrace(e)).append("\n");
			e = e.getNextException();
		}
		return sbuf.toString();
	}
	/**
	* formats Connection information into a printable string
	*/
	public static String formatConnectionInfo(Connection c) {
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("--- Connection Info ---\n");
			buffer.append("Name:        ")
					.append(c.toString())
					.append("\n")
					.append("AutoCommit:  ")
					.append(c.getAutoCommit())
					.append("\n")
					.append("Catalog:     ")
					.append(c.getCatalog())
					.append("\n")
					.append("Isolation:   ")
					.append(c.getTransactionIsolation())
					.append("\n")
					.append("IsClosed:    ")
					.append(c.isClosed())
					.append("\n")
					.append("IsReadOnly:  ")
					.append(c.isReadOnly())
					.append("\n");
		} catch (SQLException e) {
			// When any property read fails, none of the partial information is returned.
			return "Connection information is unavailable!";
		}
		return buffer.toString();
	}
    
    /** 
     * Try to load the JDBC driver.  A failure is printed to the console.
     */
    protected void loadJDBCDriver(String driverName)
    {
        try {
            (Class.forName(driverName)).newInstance();
        } catch (Exception e) {
            System.out.println("Failed to load JDBC driver: \""+driverName+"\"");
            e.printStackTrace();
        }
    }
	
	/**
	 * Start a transaction by setting auto commit to false
	 */
	public static void beginTransaction(Statement stmt) throws SQLException {
			Connection conn = stmt.getConnection();
			// Turning off auto-commit affects the statement's whole connection, not just this
			// statement.
			conn.setAutoCommit(false);
	}
	
	/**
	 * Start a transaction by setting auto commit to false
	 */
	public static void beginTransaction(Connection conn) throws SQLException {
		conn.setAutoCommit(false);
	}

	/**
	 * Commit the current transaction and set auto commit back to true.
	 */
	public static void commit(Connection conn) throws SQLException {
		// A null connection is ignored. Errors are logged and thrown, so callers learn that the
		// commit failed.
		if(conn == null) return;
		
		try {
			conn.commit();
		} 
		catch (SQLException e) {
			// a "connection is closed" error is logged without a stack trace
			p_printSqlError("commit", e);
			throw e;
		}
		finally {
			try {
				// Always runs, even after a failed commit, so the connection goes back to the pool
				// in auto-commit mode.
				conn.setAutoCommit(true);
			}
			catch(SQLException e1) {
				p_logException("DbConn.commit: setting auto-commit to true", e1);
			}
		}
	}

	private static void p_printSqlError(String method_signature, SQLException e) {
		// Closed-connection errors get a one-line log entry; every other error is logged in full
		// with its stack trace.
		if (false == gDbOps.isConnectionClosedError(e)) {
			GA.lab(formatSqlException(e));
		} else {
			sLog.error("DBConn." + method_signature + " failed: " + e);
		}
	}

	/**
	 * Cancel the current transaction and set auto commit back to true.
	 */
	public static void rollback(Connection conn) {
		// As in commit, null is ignored and auto-commit is always restored; failures are only
		// logged.
		if(conn == null) return;
		
		try {
			conn.rollback();
		} 
		catch (SQLException e) {
			p_printSqlError("rollback", e);
		}
		finally {
			try {
				conn.setAutoCommit(true);
			}
			catch(SQLException e1) {
				p_logException("DBConn.rollback: Exception setting auto commit to true", e1);
			}
		}
	}
	
	/* helper to log the current exception */
	private static void p_logException(String contextMsg, SQLException sqle) {
		GA.lab(contextMsg + ": " + sqle);
	}
	
	/** little helper because it gets too verbose to close statements */
	public static void closeStatement(Statement stmt) {
		try {
			stmt.close();
		}
		catch (SQLException e) {
			p_printSqlError("closeStatement", e);
		}
	}
	
	/** little helper because it gets too verbose to close result sets */
	public static void closeResultSet(ResultSet rs) {
		try {
			rs.close();
		}
		catch (SQLException e) {
			p_printSqlError("closeResultSet", e);
		}
	}
	
	/**
	 * Cleanup the connections in the pool
	 */
	protected void close() {
		mConnPool.close();
	}
	
	
/**
 * Accepts an SQL query result returned from a method, such as executeQuery, and has a ResultSet
 * argument and a field index/name argument.
 * It retrieves 
 * the field into a SQL Date and retrieves the same field into a SQL Time.  It then converts
 * the SQL date and SQL Time into a Java Date, and returns to type Date.
 */
	public static java.util.Date sqlDateToUtilDate(ResultSet rs, int fldIndex) throws SQLException{
		java.sql.Date sql_date = rs.getDate(fldIndex);
		java.sql.Time sql_time = rs.getTime(fldIndex);
		return  p_sqlDateToUtilDate(sql_date, sql_time);
	}

	/**
	 * Accepts an SQL query result returned from a method, such as executeQuery and has a ResultSet argument
	 * and a field name argument.
	 * It retrieves 
	 * the field into a SQL Date and retrieves the same field into a SQL Time.  It then converts
	 * the SQL date and SQL Time into a Java Date, and returns to type Date.
	 */
	public static java.util.Date sqlDateToUtilDate(ResultSet rs, String fldName) throws SQLException{
		java.sql.Date sql_date = rs.getDate(fldName);
		java.sql.Time sql_time = rs.getTime(fldName);
		return  p_sqlDateToUtilDate(sql_date, sql_time);
	}
	
	
	/**
	 * Accepts an SQL query result returned from a method, such as executeQuery, and has a SQLResultSet argument
	 * and a field index argument.
	 * It retrieves 
	 * the field into a SQL Date and retrieves the same field into a SQL Time.  It then converts
	 * the SQL date and SQL Time into a Java Date, and returns to type Date.
	 */
	public static java.util.Date sqlDateToUtilDate(SQLResultSet rs, int fldIndex) throws DbException{
		java.sql.Date sql_date = rs.getDate(fldIndex);
		java.sql.Time sql_time = rs.getTime(fldIndex);
		return  p_sqlDateToUtilDate(sql_date, sql_time);
	}

	/**
	 * Accepts an SQL query result returned from a method, such as executeQuery and has a SQLResultSet argument
	 * and a field name argument.
	 * It retrieves 
	 * the field into a SQL Date and retrieves the same field into a SQL Time.  It then converts
	 * the SQL date and SQL Time into a Java Date, and returns to type Date.
	 * @param  rs  is the query result.
	 * @param  fldName  is the name of the field within the DB whose value
	 * is read as a SQL Date.
	 */
	public static java.util.Date sqlDateToUtilDate(SQLResultSet rs, String fldName) throws DbException{
		java.sql.Date sql_date = rs.getDate(fldName);
		java.sql.Time sql_time = rs.getTime(fldName);
		return  p_sqlDateToUtilDate(sql_date, sql_time);
	}	
	
	/**
	 * Combines the date part of one read with the time part of another and drops milliseconds. If
	 * either part is null, the result is null. Fields are read in the JVM's default time zone.
	 */
	private static java.util.Date p_sqlDateToUtilDate(java.sql.Date sql_date, Time sql_time){
		java.util.Date utilDate;
		if( (sql_date == null) || (sql_time == null) ){
			utilDate = null;
		} else {//Combine the the Sql Date and Sql Time to create a Java Date. 
			java.util.Calendar dateCal = java.util.Calendar.getInstance();
			dateCal.setTime( sql_date );
			java.util.Calendar timeCal = java.util.Calendar.getInstance();
			timeCal.setTime( sql_time );
			dateCal.set( java.util.Calendar.HOUR_OF_DAY, timeCal.get( java.util.Calendar.HOUR_OF_DAY) );
			dateCal.set( java.util.Calendar.MINUTE, timeCal.get( java.util.Calendar.MINUTE) );
			dateCal.set( java.util.Calendar.SECOND, timeCal.get( java.util.Calendar.SECOND) );
			dateCal.clear(java.util.Calendar.MILLISECOND);
			utilDate = dateCal.getTime();
		}
		return utilDate;
	}

	/**
	 * Converts a Date format to how the DB stores a Date
	 */

	public static String p_dateToSqlDate(java.util.Date the_Date)
	{
		StringBuffer sTime = new StringBuffer();
		// The Java pattern and the TO_DATE mask must describe the same layout; hh with a marks the
		// 12-hour clock, matching HH and AM in the mask. The result is, for example,
		// TO_DATE('03/05/2021 02:07:09 PM', 'MM/DD/YYYY HH:MI:SS AM').
		SimpleDateFormat smf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
		sTime.append("TO_DATE(");
		sTime.append("'");
		sTime.append(smf.format( the_Date ));
		sTime.append("'");
		sTime.append(", ");
		sTime.append("'");
		sTime.append("MM/DD/YYYY HH:MI:SS AM");
		sTime.append("'");
		sTime.append(")");
        return new String(sTime);
	}


	/**
	 * Converts date into an SQL Date format, but truncates the time
	 */
	public static String p_dateToTruncatedSqlDate(java.util.Date date) {
		if (date == null) return null;
		
		SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
		StringBuffer buf = new StringBuffer(32);
		buf.append("TO_DATE('");
		buf.append(formatter.format(date));
		buf.append("', 'MM/DD/YYYY')");
		return buf.toString();
	}


	/**
	 * convert a date into the format that can be read by oracle
	 * 
	 * we don't need to surround it with a quotes since we expect it to
	 * be set as a timestamp thru a jdbc bind variable
	 */
	public static String p_dateToSqlDateUnquoted(java.util.Date the_Date)
	{
		// Unlike p_dateToSqlDate this pattern uses a two-digit year.
		SimpleDateFormat smf = new SimpleDateFormat("MM/dd/yy hh:mm:ss a");
		return smf.format( the_Date );
	}


	/** formats a date as MM/dd/yyyy hh:mm:ss a */
	public synchronized static String p_formatSqlDate(java.util.Date the_Date){
		StringBuffer sTime = new StringBuffer();
		SimpleDateFormat smf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
		sTime.append(smf.format( the_Date ));
		return new String(sTime);
	}


	/**
	 * Prepares data to be used as a string that gets passed into a SQL statement
	 * by surrounding it with a pair of single quotes.
	 */
	public static String p_prepString(String s) {
		// Returns the bare SQL keyword null, without quotes, so that a null value stays null in
		// the statement.
		if (s == null) return "null";
		return "'" + p_escapeString(s) + "'";
	}

	/**
	 * Escape all characters that need translation for this database.  We double
	 * any single quotes.
	 */
	public static String p_escapeString(String value)
	{
		if (value == null) return value;

		int len = value.length();
		StringBuffer result = new StringBuffer();

		for (int i=0; i<len; i++) {
			char c = value.charAt(i);

			// replace a single quote with two single quotes
			if (c == '\'') {
				result.append('\'');
			}
			
			result.append(c);
		}
		return new String(result);
	}

	/**
	 * has wild card
	 */
	public static boolean hasWildcard(String value) {
		// Only % counts as a wildcard; _ is not checked, and a null value throws.
		if (value.indexOf('%') == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * string compare
	 */
	public static String getStringCompare(String value) {
		if (hasWildcard(value)) {
			return " like ";
		} else {
			return " = ";
		}
	}

	/**
	 * escapes \, % and _, then turns * into % and ? into _ for a like compare
	 */
	public static String convertWildCard(String value) {
		StringBuffer buf = new StringBuffer();
		int len = value.length();
		for (int i=0; i<len; i++) {
			// Existing \, % and _ are escaped before * and ? are mapped, so that only user
			// wildcards match. For example, a_b* becomes a\_b%. The query must name \ as its
			// escape character.
			if (value.charAt(i) == '\\') {
				buf.append("\\\\");
			} else if (value.charAt(i) == '%') {
			       buf.append("\\%");
			} else if (value.charAt(i) == '_') {
			       buf.append("\\_");
			} else if (value.charAt(i) == '*') {
			       buf.append("%");
			} else if (value.charAt(i) == '?') {
			       buf.append("_");
			} else {
				buf.append(value.charAt(i));
			}
		}
		return buf.toString();
	}

	/**
	 * use like instead of =, however the string to be converted does not contain escape characters;
	 * ? is _ and * is %
	 */
	public static String convertUnEscapedWildCardsOnly(String str) {
		final char escape = '\\';
		
		//escape the % and _
		Set escapeCharSet = new HashSet();
		escapeCharSet.add(Character.valueOf('%'));
		escapeCharSet.add(Character.valueOf('_'));
		// Escaping runs before substitution so that the % and _ produced from * and ? stay active
		// as wildcards.
		String escapedStr = StringUtils.escape(str, escapeCharSet, escape);
		
		//ok now substitute the * with %  and ? with _
		Map substitutes = new HashMap() ;
		substitutes.put(Character.valueOf('*'), Character.valueOf('%'));
		substitutes.put(Character.valueOf('?'), Character.valueOf('_'));
		
		return StringUtils.replace(escapedStr, substitutes, escape);
		
	}

	/**
	 * wrap the string if it is not null
	 */
	public static String getNullable(Object obj) {
		// A quote inside the value is doubled, so it stays part of the literal.
		if(obj == null) return " null ";
		else return " '" + obj.toString().replace("'", "''") + "' ";
	}

	/**
	 * wrap the string if it is not null
	 */
	public static String getNullableDate(Date date, DateFormat format) {
		// With no format, the text comes from Date.toString().
		if(date == null) return " null ";
		else if (format == null)
			return " '" + date.toString() + "' ";
		else
			return " '" + format.format(date) + "' ";
	}

	/**
	 * wrap the string if it is not null
	 */
	public static String getNullableDate(Date date) {
		if(date == null) return " null ";
		
		return p_dateToSqlDate(date);
	}
	
	/**
	* get a table column as a UTF8 unicode string
	*/
	public String getStringUTF8(ResultSet resultSet, int columnIndex) throws DbException {
		try {
			// Reads raw bytes and decodes them as UTF-8 itself, so the driver's own character
			// conversion is bypassed.
			byte[] bytes = resultSet.getBytes(columnIndex);
			if(bytes == null)
				return null;
			
			return new String(bytes, "UTF-8");
		} 
		catch(java.io.UnsupportedEncodingException e) {
			// should never happen
			throw new DbException(DbException.UTF8_UCS2_CONVERSION_ERROR, "unsupported encoding");
		}
		catch(java.sql.SQLException e) {
			mDbOps.convertSQLException(e);
			// Only reached if convertSQLException returns without throwing; in that case the
			// caller gets null.
			return null;
		}
	}
	
	/**
	* get a table column as a UTF8 unicode string
	*/
	public String getStringUTF8(ResultSet resultSet, String columnName) throws DbException {
		try {
			byte[] bytes = resultSet.getBytes(columnName);
			if(bytes == null)
				return null;
			
			return new String(bytes, "UTF-8");
		} 
		catch(java.io.UnsupportedEncodingException e) {
			// should never happen
			throw new DbException(DbException.UTF8_UCS2_CONVERSION_ERROR, "unsupported encoding");
		}
		catch(java.sql.SQLException e) {
			mDbOps.convertSQLException(e);
			return null;
		}
	}

}
