package com.d2.db.core;

import com.d2.util.log.GA;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 *
 * Wraps a JDBC <code>PreparedStatement</code>.
 *
 * Provides set-methods for each of the supported data types and reports
 * binding errors through {@link DbOps#convertSQLException}. Arguments can also
 * be bound in one go through {@link DBPreparedStatementArg} instances.
 *
 */

public class DBPreparedStatement implements Closeable {

	/**
	 * Holds the driver statement that every setter, batch call and close() forwards to.
	 */
	private PreparedStatement m_stmt;
	/**
	 * Set by setArgs() and applied by bindVariables(); null means bindVariables() binds nothing.
	 */
	private DBPreparedStatementArg[] m_args = null;
	private String m_sql;
	private DbOps m_dbops;
	/**
	 * Defaults to false when the three-argument constructor is used, so close() then leaves the
	 * statement open.
	 */
	private boolean m_closeable;

	/**
	 * Wraps the given prepared statement
	 */
	public DBPreparedStatement(DbOps dbops, PreparedStatement stmt, String sql) {
		m_stmt = stmt;
		m_sql = sql;
		m_dbops = dbops;
	}

	/**
	 * Wraps the given prepared statement; closeable tells whether close() closes it
	 */
	public DBPreparedStatement(DbOps dbops, PreparedStatement stmt, String sql, boolean closeable) {
		this(dbops, stmt, sql);
		m_closeable = closeable;
	}

	/**
	 * returns the wrapped prepared statement
	 */
	public PreparedStatement getPreparedStatement() {
		return m_stmt;
	}

	/**
	 * Adds the sql for batch execution.
	 * @throws DbException 
	 */
	public void addBatch() throws DbException {
		try {
			m_stmt.addBatch();
		} catch (SQLException e) {
			// Logs the failure before the SQLException is handed to DbOps for conversion.
			GA.lan("DBPrepardStatement.addBatch: error adding to batch");
			m_dbops.convertSQLException(e);
		}
	}

	/**
	 * Clears all parameters.
	 * @throws DbException 
	 */
	public void clearParameters() throws DbException {
		try {
			m_stmt.clearParameters();
		} catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error clearing parameters");
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Only stores the array; nothing is bound until bindVariables() runs. Keeping it allows the
	 * same arguments to be bound again, for example after clearParameters().
	 */
	public void setArgs(DBPreparedStatementArg[] args) {
		m_args = args;
	}

	/**
	 * Sets an Array parameter.
	 * @throws DbException 
	 */
	public void setArray(int index, Array val) throws DbException {
		try {
			m_stmt.setArray(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a parameter to an ASCII InputStream value.
	 * @throws DbException 
	 */
	public void setAsciiStream(int index, InputStream val, int length) throws DbException {
		try {
			m_stmt.setAsciiStream(index, val, length);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}		
	}

	/**
	 * Sets a BigDecimal parameter.
	 * @throws DbException 
	 */
	public void setBigDecimal(int index, BigDecimal val) throws DbException {
		try {
			m_stmt.setBigDecimal(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a parameter to a InputStream value.
	 * @throws DbException 
	 */
	public void setBinaryStream(int index, InputStream val, int length) throws DbException {
		try {
			m_stmt.setBinaryStream(index, val, length);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}		
	}
	
	public void setBlob(int index, DbBlob blob) throws DbException {
		try {
			m_stmt.setBlob(index, blob.getBlob());
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}		
	}

	public void setClob(int index, DbClob clob) throws DbException {
		try {
			m_stmt.setClob(index, clob.getClob());
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a boolean parameter.
	 * @throws DbException 
	 */
	public void setBoolean(int index, boolean val) throws DbException {
		try {
			m_stmt.setBoolean(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a byte parameter.
	 * @throws DbException 
	 */
	public void setByte(int index, byte val) throws DbException {
		try {
			m_stmt.setByte(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}		
	}

	/**
	 * Sets a byte[] parameter.
	 * @throws DbException 
	 */
	public void setBytes(int index, byte[] val) throws DbException {
		try {
			m_stmt.setBytes(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a Reader parameter.
	 * @throws DbException 
	 */
	public void setCharacterStream(int index, Reader val, int length) throws DbException {
		try {
			m_stmt.setCharacterStream(index, val, length);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}			
	}

	/**
	 * Sets a Date parameter.
	 * @throws DbException 
	 */
	public void setDate(int index, Date val) throws DbException {
		try {
			m_stmt.setDate(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a Date parameter using a Calendar to generate a Date object
	 * @throws DbException 
	 */
	public void setDate(int index, Date val, Calendar cal) throws DbException {
		try {
			m_stmt.setDate(index, val, cal);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}
	/**
	 * Sets a double parameter.
	 * @throws DbException 
	 */
	public void setDouble(int index, double val) throws DbException {
		try {
			m_stmt.setDouble(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}	
	}

	/**
	 * Sets a float parameter.
	 * @throws DbException 
	 */
	public void setFloat(int index, float val) throws DbException {
		try {
			m_stmt.setFloat(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets an int parameter.
	 * @throws DbException 
	 */
	public void setInt(int index, int val) throws DbException {
		try {
			m_stmt.setInt(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a long parameter.
	 * @throws DbException 
	 */
	public void setLong(int index, long val) throws DbException {
		try {
			m_stmt.setLong(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a String parameter. Makes sure to registers it w DB as null, if val is null.
	 * @throws DbException 
	 */
	public void setNullableString(int idx, String val) throws DbException {
		// A null String is bound as VARCHAR null, so the driver receives an explicit SQL type
		// instead of a null value.
		if(val == null)
			setNull(idx, Types.VARCHAR);
		else
			setString(idx, val);
	}
	
	/**
	 * Sets a <code>null</code> value
	 * @throws DbException 
	 */
	public void setNull(int index, int val) throws DbException {
		try {
			m_stmt.setNull(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets an Object parameter.
	 * @throws DbException 
	 */
	public void setObject(int index, Object val) throws DbException {
		try {
			m_stmt.setObject(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}	

	/**
	 * Sets an Object parameter.
	 * @throws DbException 
	 */
	public void setObject(int index, Object val, int targettype) throws DbException {
		try {
			m_stmt.setObject(index, val, targettype);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets an Object parameter.
	 * @throws DbException 
	 */
	public void setObject(int index, Object val, int targettype, int scale) throws DbException {
		try {
			m_stmt.setObject(index, val, targettype, scale);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a Ref parameter.
	 * @throws DbException 
	 */
	public void setRef(int index, Ref val) throws DbException {
		try {
			m_stmt.setRef(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}	
	}

	/**
	 * Sets a short parameter.
	 * @throws DbException 
	 */
	public void setShort(int index, short val) throws DbException {
		try {
			m_stmt.setShort(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}	
	}

	/**
	 * Sets a String parameter.
	 * @throws DbException 
	 */
	public void setString(int index, String val) throws DbException {
		try {
			m_stmt.setString(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a Time parameter.
	 * @throws DbException 
	 */
	public void setTime(int index, Time val) throws DbException {
		try {
			m_stmt.setTime(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a Time parameter using a Calendar to build the Time object
	 * @throws DbException 
	 */
	public void setTime(int index, Time val, Calendar cal) throws DbException {
		try {
			m_stmt.setTime(index, val, cal);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a Timestamp parameter.
	 * @throws DbException 
	 */
	public void setTimestamp(int index, Timestamp val) throws DbException {
		try {
			m_stmt.setTimestamp(index, val);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Sets a Timestamp parameter using a Calendar to build the Time object
	 * @throws DbException 
	 */
	public void setTimestamp(int index, Timestamp val, Calendar cal)throws DbException {
		try {
			m_stmt.setTimestamp(index, val, cal);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}

	/**
	 * Deprecated sets a parameter to a InputStream value
	 * @throws DbException 
	 */
	public void setUnicodeStream(int index, InputStream val, int length)throws DbException {
		try {
			m_stmt.setUnicodeStream(index, val, length);
		}
		catch (SQLException ex) {
			GA.lan("DbRequest.bindPreparedStatementVariable: error binding variable.. index " + index);
			m_dbops.convertSQLException(ex);
		}
	}
	

	/**
	 * binds an array of variables to this prepared statement
	 * @throws DbException 
	 */
	public void bindVariables(DBPreparedStatementArg[] args) throws DbException {
		setArgs(args);
		bindVariables();
	}

	/**
	 * binds this prepared statement's variables (if any)
	 * @throws DbException 
	 */
	public void bindVariables() throws DbException 
	{
		// Arguments are bound in array order. If two arguments share a position, the later one
		// overwrites the earlier one, because each JDBC setter replaces the previous value at that
		// index.
		if (m_args != null)
		{
			for(DBPreparedStatementArg arg:m_args) 
			{
				// A type code that matches no case is skipped without an error, and its position
				// stays unbound.
				switch(arg.getType()) 
				{
				case DBPreparedStatementArg.ARRAY:
					setArray(arg.getPosition(), (Array)arg.getValue());
					break;

				case DBPreparedStatementArg.BIGDECIMAL:
					setBigDecimal(arg.getPosition(), (BigDecimal)arg.getValue());
					break;

				case DBPreparedStatementArg.BLOB:
					setBlob(arg.getPosition(), (DbBlob)arg.getValue());
					break;
					
				case DBPreparedStatementArg.BOOLEAN:
					// The cast to the wrapper type unboxes the value. A null value here throws
					// NullPointerException, so use the NULL type for SQL nulls of primitive
					// columns.
					setBoolean(arg.getPosition(), (Boolean)arg.getValue());
					break;

				case DBPreparedStatementArg.BYTE:
					setByte(arg.getPosition(), (Byte)arg.getValue());
					break;

				case DBPreparedStatementArg.BYTES:
					setBytes(arg.getPosition(), (byte[])arg.getValue());
					break;

				case DBPreparedStatementArg.CLOB:
					setClob(arg.getPosition(), (DbClob)arg.getValue());
					break;

				case DBPreparedStatementArg.DATE:
					setDate(arg.getPosition(), (Date)arg.getValue());
					break;

				case DBPreparedStatementArg.DOUBLE:
					setDouble(arg.getPosition(), (Double)arg.getValue());
					break;

				case DBPreparedStatementArg.FLOAT:
					setFloat(arg.getPosition(), (Float)arg.getValue());
					break;

				case DBPreparedStatementArg.INT:
					setInt(arg.getPosition(), (Integer)arg.getValue());
					break;

				case DBPreparedStatementArg.LONG:
					setLong(arg.getPosition(), (Long)arg.getValue());
					break;

				case DBPreparedStatementArg.NULL:
					// For NULL, the argument value is not the data but the SQL type code from
					// java.sql.Types, for example Types.INTEGER.
					setNull(arg.getPosition(), (Integer)arg.getValue());
					break;

				case DBPreparedStatementArg.OBJECT:
					setObject(arg.getPosition(), arg.getValue());
					break;

				case DBPreparedStatementArg.REF:
					setRef(arg.getPosition(), (Ref)arg.getValue());
					break;

				case DBPreparedStatementArg.SHORT:
					setShort(arg.getPosition(), (Short)arg.getValue());
					break;

				case DBPreparedStatementArg.STRING:
					setString(arg.getPosition(), (String)arg.getValue());
					break;

				case DBPreparedStatementArg.TIME:
					setTime(arg.getPosition(), (Time)arg.getValue());
					break;
					
				case DBPreparedStatementArg.TIMESTAMP:
					setTimestamp(arg.getPosition(), (Timestamp)arg.getValue());
					break;
					
				}
			}
		}
	}

	/**
	 * @return the SQL text of this statement
	 */
	public String getSqlStatement() {
		return m_sql;
	}

	/**
	 *  Removes all the SQLs added for the batch execution.
	 *  @throws DbException 
	 */
	public void clearBatch() throws DbException {
		try {
			m_stmt.clearBatch();
		} 
		catch (SQLException e) {
			GA.lan("DBPrepardStatement.clearBatch: error adding to batch");
			m_dbops.convertSQLException(e);
		}
	}
	
	/*
	 *@see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The SQL text appears in the output, so anything printing this shows the full statement.
		return "DBPreparedStatement[sql=" + m_sql + ", m_stmt" + m_stmt + "]";
	}

	/**
	 * Closes the wrapped statement, but only if this wrapper was created as closeable.
	 */
	public void close() throws SQLException
	{
		// Only a wrapper built with closeable=true owns the statement. Otherwise closing it is
		// left to whoever created the statement.
		if(m_closeable)	m_stmt.close();
	}
}
