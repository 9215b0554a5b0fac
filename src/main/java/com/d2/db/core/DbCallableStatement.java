package com.d2.db.core;

import com.d2.util.log.GA;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

import org.apache.commons.logging.LogFactory;

/**
 * <P>
 * This class is a wrapper of java.sql.CallableStatement. It keeps the SQL
 * statement together with the compiled java.sql.CallableStatement so that the
 * statement can be re-used.
 * </P>
 * 
 * Typically, its internal SQL statement is parametrized with "?", the
 * application can repeat the call easily by passing new values before it is
 * executed.
 * </P>
 * 
 * Note that this class is NOT thread safe: bindVariables() changes the
 * CallableStatement object stored inside, so concurrent callers may overwrite
 * each other's bound variables.
 * </P>
 */
public class DbCallableStatement implements Closeable {

  /**
   * The compiled statement all bind, register, retrieve and close calls go through. It is set once
   * in the constructor, and every method dereferences it without a null check.
   */
  private CallableStatement m_stmt = null;

  /**
   * Args bound by bindVariables(). Stays null until setArgs() is called, and bindVariables()
   * treats null as "nothing to bind".
   */
  private DbCallableStatementArg[] m_args = null;

  /**
   * SQL text kept only for getSqlStatement() and toString(). It is never sent to the driver again
   * here, because m_stmt is already compiled from it.
   */
  private String m_sql = null;

  /**
   * Every SQLException caught in this class is passed to this object, so it must be non-null
   * before any setter, getter or register call fails.
   */
  private DbOps m_dbops = null;

  /**
   * Defaults to false, so an instance built with the three-argument constructor never closes
   * m_stmt in close().
   */
  private boolean m_closeable = false;

  /**
   * Creates a new DbCallableStatement wrapping an already compiled
   * CallableStatement and its sql statement.
   * 
   * @param dbops The DbOps used to convert SQL exceptions.
   * @param stmt The compiled CallableStatement
   * @param sql The sql statement
   */
  protected DbCallableStatement(DbOps dbops, CallableStatement stmt, String sql) {
    // The statement is stored as given, not copied. Other holders of the same CallableStatement
    // see every parameter bound through this wrapper.
    m_stmt = stmt;
    m_sql = sql;
    m_dbops = dbops;
  }

  /**
   * As the same as {@link #DbCallableStatement(DbOps,CallableStatement,String)}, the
   * difference is the closeable flag is added. If the closeable flag is false,
   * the {@link #close()} func will do nothing.
   * @param dbops DBOperators
   * @param stmt Callable Statement
   * @param sql String
   * @param closeable whether close() closes the underlying statement
   */
  protected DbCallableStatement(DbOps dbops, CallableStatement stmt, String sql, boolean closeable) {
    // Delegates first so the three shared fields are set the same way in both constructors. Only
    // the closeable flag is added afterwards.
    this(dbops, stmt, sql);
    m_closeable = closeable;
  }

  /**
   * returns the java.sql.CallableStatement object stored inside.
   * 
   * @return The CallableStatement object stored in this object.
   *           
   */
  public CallableStatement getCallableStatement() {
    // Exposes the live statement, so changes made through it bypass this wrapper's logging and
    // exception conversion.
    return m_stmt;
  }

  /**
   * clear all the previously set bind values.
   * Calls internal java.sql.CallableStatement.clearParameters()
   * 
   * @throws DbException for any database related errors
   *           
   */
  public void clearParameters() throws DbException {
    try {
      // Removes every bound value on the shared statement, including values bound through
      // bindVariables(). Values set from m_args must be rebound before the next execution.
      m_stmt.clearParameters();
    }
    catch (SQLException ex) {
      // Each failure is logged before conversion, so the log keeps a record even if the converted
      // exception is caught higher up.
      GA.lan("DbRequest.bindCallableStatementVariable: error clearing parameters");
      m_dbops.convertSQLException(ex);
    }

  } // clearParameters

  /**
   * Although in most cases the setters have a more direct calling, it might
   * be easier to implement binding variables with an array of
   * DbCallableStatementArg objects. They are bound by bindVariables().
   * 
   * @param arg an array of DbCallableStatementArg objects.
   */
  public void setArgs(DbCallableStatementArg[] arg) {
    // The array reference is kept, not copied. Later edits to the array or its elements are seen
    // by the next bindVariables() call, and passing null disables binding.
    m_args = arg;
  }

  /**
   * Sets the designated parameter to the given java.sql.Array object
   * 
   * @param index The index of the variable, starting with 1.
   * @param val The object that is to be set.
   * @throws DbException for any database related errors
   *           
   */
  public void setArray(int index, Array val) throws DbException {

    try {
      m_stmt.setArray(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  } // setArray

  /**
   * Retrieves the value of the designated JDBC ARRAY parameter as a
   * java.sql.Array object in the Java programming language.
   * 
   * @param index The index of the variable, starting at 1.
   * @return The value of the designated JDBC ARRAY parameter as a array object
   *         in the Java programming language
   * @throws DbException for any database related errors
   *           
   */
  public Array getArray(int index) throws DbException {
    // Returned as null if the converted exception does not propagate, so callers cannot tell a
    // failure from an SQL NULL by the value alone.
    Array returnvariable = null;
    try {
      returnvariable = m_stmt.getArray(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.retrieveCallableStatementVariable: error retrieving variable.. index" + index);
      m_dbops.convertSQLException(ex);
    }

    // Null when the OUT parameter held SQL NULL, or when conversion returned without throwing.
    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given input stream, which will have
   * the specified number of bytes. When a very large ASCII value is input to a
   * LONGVARCHAR parameter, it may be more practical to send it via a
   * java.io.InputStream. Data will be read from the stream as needed until
   * end-of-file is reached. The JDBC driver will do any necessary conversion
   * from ASCII to the database char format. Note: This stream object can either
   * be a standard Java stream object or your own subclass that implements the
   * standard interface
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The Java input stream that contains the ASCII parameter value
   * @param len the number of bytes in the stream
   * @throws DbException for any database related errors
   *           
   */
  public void setAsciiStream(int index, InputStream val, int len) throws DbException {
    try {
      // The stream is read by the driver, not here. It must stay open and unread until the
      // statement executes, and len should match the bytes it will supply.
      m_stmt.setAsciiStream(index, val, len);

    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Sets the designated parameter to a java.math.BigDecimal value. The driver
   * converts this to a SQL NUMERIC value when it sends it to the database.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The object which the specified parameter will be set to in
   *          Java language
   * @throws DbException for any database related errors
   *           
   */
  public void setBigDecimal(int index, BigDecimal val) throws DbException {
    try {
      // A null val is passed to the driver unchanged. This wrapper adds no null handling of its
      // own.
      m_stmt.setBigDecimal(index, val);

    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of the designated JDBC DECIMAL parameter as a
   * java.math.BigDecimal with full precision.
   * 
   * @param index The index of the variable, starting at 1.
   * @return BigDecimal:The value of the designated parameter as the BigDecimal
   *         of java.math.
   * @throws DbException for any database related errors
   *           
   */
  public BigDecimal getBigDecimal(int index) throws DbException {
    // Starts as null, so a swallowed failure yields null rather than a value.
    BigDecimal returnvariable = null;
    try {
      returnvariable = m_stmt.getBigDecimal(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.retrieveCallableStatementVarialbe: error retrieving variable.. index" + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given input stream, which will have
   * the specified number of bytes. When a very large binary value is input to a
   * LONGVARBINARY parameter, it may be more practical to send it via a
   * java.io.InputStream. Data will be read from the stream as needed until
   * end-of-file is reached. Note: This stream object can either be a standard
   * Java stream object or your own subclass that implements the standard
   * interface.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The Java input stream that contains the binary parameter value
   * @param len the number of bytes in the stream
   * @throws DbException for any database related errors
   */
  public void setBinaryStream(int index, InputStream val, int len) throws DbException {
    try {
      // Same ownership rule as setAsciiStream: the stream is consumed later by the driver and must
      // remain readable until execution.
      m_stmt.setBinaryStream(index, val, len);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Sets the designated parameter to the java.sql.Blob held by the given DbBlob
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The DbBlob object that is to be set.
   * @throws DbException for any database related errors
   *           
   */
  public void setBlob(int index, DbBlob val) throws DbException {

    try {
      // val is dereferenced before the driver is called. A null DbBlob therefore raises a
      // NullPointerException, which this catch block, catching only SQLException, does not handle.
      m_stmt.setBlob(index, val.getBlob());
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  } // setBlob

  /**
   * Retrieves the value of the designated JDBC BLOB parameter as a
   * java.sql.Blob object in the Java programming language.
   * 
   * @param index The index of the variable, starting at 1.
   * @return The value of the designated JDBC BLOB parameter as a blob object in
   *         the Java programming language
   * @throws DbException for any database related errors
   *           
   */
  public Blob getBlob(int index) throws DbException {
    // Null on SQL NULL or on a failure that conversion did not rethrow.
    Blob returnvariable = null;
    try {
      returnvariable = m_stmt.getBlob(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.retrieveCallableStatementVarialbe: error retrieving variable.. index" + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given Java boolean value. The driver
   * converts this to an SQL BIT value when it sends it to the database.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The boolean of the specified parameter will be set to in Java
   *          language
   * @throws DbException for any database related errors
   *           
   */
  public void setBoolean(int index, boolean val) throws DbException {
    try {
      m_stmt.setBoolean(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC BIT parameter as a boolean.
   * 
   * @param index The index of the variable, starting at 1.
   * @return The value of the designated JDBC BIT parameter as a boolean in the
   *         Java programming language.
   * @throws DbException for any database related errors
   *           
   */
  public boolean getBoolean(int index) throws DbException {
    // Starts as false. A primitive return cannot carry SQL NULL, so NULL and a swallowed failure
    // both read as false.
    boolean returnvariable = false;
    try {
      returnvariable = m_stmt.getBoolean(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.retrieveCallableStatementVarialbe: error retrieving variable.. index" + index);
      m_dbops.convertSQLException(ex);
    }

    // Callers needing to distinguish SQL NULL must check the underlying statement's wasNull()
    // right after this call.
    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given Java byte value. The driver
   * converts this to an SQL TINYINT value when it sends it to the database.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The byte of the specified parameter will be set to in Java
   *          language
   * @throws DbException for any database related errors
   *           
   */
  public void setByte(int index, byte val) throws DbException {
    try {
      m_stmt.setByte(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC TINYINT parameter as a byte.
   * 
   * @param index The index of the variable, starting at 1.
   * @return returnvariable: The value of the designated JDBC TINYINT parameter
   *         as a byte in the Java programming language.
   * @throws DbException for any database related errors
   *           
   */
  public byte getByte(int index) throws DbException {
    // Starts as 0, so SQL NULL and an unrethrown failure both come back as 0.
    byte returnvariable = 0;
    try {
      returnvariable = m_stmt.getByte(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.retrieveCallableStatementVarialbe: error retrieving variable.. index" + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given Java byte array.The driver
   * converts this to an SQL VARBINARY or LONGVARBINARY (depending on the
   * argument's size relative to the driver's limits on VARBINARYs) when it
   * sends it to the database.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The byte array of the specified parameter will be set to in
   *          Java language
   * @throws DbException for any database related errors
   *           
   */
  public void setBytes(int index, byte[] val) throws DbException {
    try {
      // The array reference goes straight to the driver. Whether the driver copies it is up to the
      // driver.
      m_stmt.setBytes(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC VARBINARY or LONGVARBINARY parameter as a
   * Java byte array in the Java programming language.
   * 
   * @param index The index of the variable, starting at 1.
   * @return The value of the designated JDBC VARBINARY or LONGVARBINARY
   *         parameter as a Java byte array in the Java programming language.
   * @throws DbException for any database related errors
   *           
   */
  public byte[] getBytes(int index) throws DbException {
    // Null on SQL NULL or on an unrethrown failure.
    byte[] returnvariable = null;
    try {
      returnvariable = m_stmt.getBytes(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.retrieveCallableStatementVarialbe: error retrieving variable.. index" + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given java.io.Reader object, which is
   * the given number of characters long. When a very large UNICODE value is
   * input to a LONGVARCHAR parameter, it may be more practical to send it via a
   * java.io.Reader.Data will be read from the stream as needed until
   * end-of-file is reached. The JDBC driver will do any necessary conversion
   * from UNICODE to the database char format
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The java.io.Reader object that contains the UNICODE data to be
   *          set
   * @param len the number of characters to be read from the Reader
   * @throws DbException for any database related errors
   *           
   */
  public void setCharacterStream(int index, Reader val, int len) throws DbException {
    try {
      // The Reader is consumed at execution time, and len counts characters, not bytes.
      m_stmt.setCharacterStream(index, val, len);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Sets the designated parameter to the given java.sql.Clob object
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The java.sql.Clob object that is to be set
   * @throws DbException for any database related errors
   *           
   */
  public void setClob(int index, Clob val) throws DbException {

    try {
      // Unlike setBlob, this takes a java.sql.Clob directly, with no DbBlob-style wrapper to
      // unwrap.
      m_stmt.setClob(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  } // setClob

  /**
   * Retrieves the value of the designated JDBC CLOB parameter as a clob object
   * in the Java programming language.
   * 
   * @param index The index of the variable, starting at 1.
   * @return returnvariable The value of the designated JDBC CLOB parameter as a
   *         clob object in the Java programming language
   * @throws DbException for any database related errors
   *           
   */
  public Clob getClob(int index) throws DbException {
    // Null on SQL NULL or on an unrethrown failure.
    Clob returnvariable = null;
    try {
      returnvariable = m_stmt.getClob(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.retrieveCallableStatementVarialbe: error retrieving variable.. index" + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given java.sql.Date value using the
   * default time zone of the virtual machine that is running the application.
   * The driver converts this to a SQL DATE value when it sends it to the
   * database
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The java.sql.Date of the specified parameter will be set to
   *         in Java language
   * @throws DbException for any database related errors
   *           
   */
  public void setDate(int index, Date val) throws DbException {
    try {
      // Without a Calendar, the driver interprets the date in the JVM default time zone, so
      // results can vary between hosts.
      m_stmt.setDate(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of the designated JDBC DATE parameter as a java.sql.Date object.
   * 
   * @param index The index of the variable, starting at 1.
   * @return The value of the designated JDBC DATE parameter as a java.sql.Date
   *         object, with the virtual machine that is running the application
   *           
   * @throws DbException for any database related errors
   *           
   */
  public Date getDate(int index) throws DbException {
    Date returnvariable = null;
    try {
      // Interpreted in the JVM default time zone, matching the single-argument setDate.
      returnvariable = m_stmt.getDate(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the java.sql.Date value, using the given
   * Calendar object. The driver uses the Calendar to construct an appropriate
   * millisecond value for the date, and sets the value into the database
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The java.sql.Date value of the specified parameter will be set
   *          to in Java language.
   * @param cal the java.util.Calendar object the driver will use to create the
   *          date.
   * @throws DbException for any database related errors
   *           
   */
  public void setDate(int index, Date val, Calendar cal) throws DbException {
    try {
      // The Calendar supplies the time zone the driver uses. Pass the same Calendar to getDate to
      // read the value back consistently.
      m_stmt.setDate(index, val, cal);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC DATE parameter as a java.sql.Date object, using the given Calendar object.
   * 
   * @param index The index of the variable, starting at 1.
   * @param cal The java.util.Calendar object the driver will use to use to
   *          construct the date
   * @return returnvariable:The value of the designated JDBC DATE parameter as
   *           a java.sql.Date object, with the virtual machine that is running
   *         the application.
   * @throws DbException for any database related errors
   *           
   */
  public Date getDate(int index, Calendar cal) throws DbException {
    Date returnvariable = null;
    try {
      // The Calendar is used only to build the millisecond value. Null if the parameter is SQL
      // NULL.
      returnvariable = m_stmt.getDate(index, cal);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given Java double value. The driver
   * converts this to an SQL DOUBLE value when it sends it to the database.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The double of the specified parameter will be set to in Java
   *          language
   * @throws DbException for any database related errors
   *           
   */
  public void setDouble(int index, double val) throws DbException {
    try {
      // A primitive is passed, so this setter cannot bind SQL NULL. Use setNull for that.
      m_stmt.setDouble(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC DOUBLE parameter as a double.
   * 
   * @param index The index of the variable, starting at 1.
   * @return The value of the designated JDBC DOUBLE parameter as a double in the
   *         Java programming language.
   * @throws DbException for any database related errors
   *           
   */
  public double getDouble(int index) throws DbException {
    // Starts as 0, so SQL NULL and an unrethrown failure both read as 0.0.
    double returnvariable = 0;
    try {
      returnvariable = m_stmt.getDouble(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given Java float value. The driver
   * converts this to an SQL FLOAT value when it sends it to the database.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The float of the specified parameter will be set to in Java
   *          language
   * @throws DbException for any database related errors
   *           
   */
  public void setFloat(int index, float val) throws DbException {
    try {
      // A primitive is passed, so SQL NULL needs setNull instead.
      m_stmt.setFloat(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC FLOAT parameter as a float.
   * 
   * @param index The index of the variable, starting at 1.
   * @return The value of the designated JDBC FLOAT parameter as a float in the
   *         Java programming language.
   * @throws DbException for any database related errors
   *           
   */
  public float getFloat(int index) throws DbException {
    // 0 on SQL NULL or on an unrethrown failure.
    float returnvariable = 0;
    try {
      returnvariable = m_stmt.getFloat(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given Java int value. The driver
   * converts this to an SQL INTEGER value when it sends it to the database.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The int of the specified parameter will be set to in Java
   *          language
   * @throws DbException for any database related errors
   *           
   */
  public void setInt(int index, int val) throws DbException {
    try {
      // A primitive is passed, so SQL NULL needs setNull instead.
      m_stmt.setInt(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC INTEGER parameter as an int.
   * 
   * @param index The index of the variable, starting at 1.
   * @return The value of the designated JDBC INTEGER parameter as an int in the
   *         Java programming language
   * @throws DbException for any database related errors
   *           
   */
  public int getInt(int index) throws DbException {
    // 0 on SQL NULL or on an unrethrown failure. wasNull() on the underlying statement tells them
    // apart.
    int returnvariable = 0;
    try {
      returnvariable = m_stmt.getInt(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given Java long value. The driver
   * converts this to an SQL BIGINT value when it sends it to the database.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The long of the specified parameter will be set to in Java
   *          language
   * @throws DbException for any database related errors
   *           
   */
  public void setLong(int index, long val) throws DbException {
    try {
      // A primitive is passed. bindVariables() also routes java.sql.Types.NUMERIC args here, so
      // those values must fit in a long.
      m_stmt.setLong(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC BIGINT parameter as a long.
   * 
   * @param index The index of the variable, starting at 1.
   * @return The value of the designated JDBC BIGINT parameter as a long in the
   *         Java programming language
   * @throws DbException for any database related errors
   *           
   */
  public long getLong(int index) throws DbException {
    // 0 on SQL NULL or on an unrethrown failure.
    long returnvariable = 0;
    try {
      returnvariable = m_stmt.getLong(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to SQL NULL.
   * Note: You must specify the parameter's SQL type.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val a SQL type code defined by numbers
   * @throws DbException for any database related errors
   *           
   */
  public void setNull(int index, int val) throws DbException {
    try {
      // val is a java.sql.Types code for the parameter's SQL type, not a value to store.
      m_stmt.setNull(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Sets the value of the designated parameter with the given object. The
   * driver derives the SQL type from the Java class of the object.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The object containing the input parameter value
   * @throws DbException for any database related errors
   *           
   */
  public void setObject(int index, Object val) throws DbException {
    try {
      // The driver picks the SQL type from val's runtime class. bindVariables() uses this for
      // java.sql.Types.JAVA_OBJECT args.
      m_stmt.setObject(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a parameter as an Object in the Java programming
   * language.
   * 
   * @param index The index of the variable, starting at 1.
   * @return Object The value of the designated JDBC parameter as an Object
   * @throws DbException for any database related errors
   *           
   */
  public Object getObject(int index) throws DbException {
    Object returnvariable = null;
    try {
      // The runtime class of the result depends on the parameter's registered SQL type.
      returnvariable = m_stmt.getObject(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the value of the designated parameter with the given object. The
   * second argument must be an object type; for integral values, the
   * java.lang equivalent objects should be used.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The object containing the input parameter value
   * @param targettype A java.sql.Types code that defines the sql type to be
   *          sent to the database.
   * @throws DbException for any database related errors
   *           
   */
  public void setObject(int index, Object val, int targettype) throws DbException {
    try {
      // targettype overrides the type the driver would infer from val's class.
      m_stmt.setObject(index, val, targettype);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Sets the value of the designated parameter with the given object,
   * target SQL type and scale.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The object containing the input parameter value
   * @param targettype A java.sql.Types code that defines the sql type to be
   *          sent to the database.
   * @param scale the number of digits after the decimal point
   * @throws DbException for any database related errors
   *           
   */
  public void setObject(int index, Object val, int targettype, int scale)
      throws DbException {
    try {
      // scale applies only to DECIMAL and NUMERIC target types and is otherwise ignored by JDBC.
      m_stmt.setObject(index, val, targettype, scale);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Sets the designated parameter to a java.sql.Ref object. It is the reference
   * to SQL REF value in the database
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The java.sql.Ref object that is to be set
   * @throws DbException for any database related errors
   *           
   */
  public void setRef(int index, Ref val) throws DbException {
    try {
      // Binds a reference to an SQL REF value, not the referenced data itself.
      m_stmt.setRef(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  } // setRef

  /**
   * Retrieves the value of the designated JDBC REF parameter as a java.sql.Ref
   * object.
   * 
   * @param index The index of the variable, starting at 1.
   * @return The value of the designated JDBC REF parameter
   * @throws DbException for any database related errors
   *           
   */
  public Ref getRef(int index) throws DbException {
    Ref returnvariable = null;
    try {
      // Null on SQL NULL or on an unrethrown failure.
      returnvariable = m_stmt.getRef(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given Java short value. The driver
   * converts this to an SQL SMALLINT value when it sends it to the database.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The short of the specified parameter will be set to in Java
   *          language
   * @throws DbException for any database related errors
   */
  public void setShort(int index, short val) throws DbException {
    try {
      // bindVariables() also routes java.sql.Types.TINYINT args here, expecting a Short value.
      m_stmt.setShort(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC SMALLINT parameter as a short.
   * 
   * @param index The index of the variable, starting at 1.
   * @return returnvariable:The value of the designated JDBC SMALLINT parameter
   *         as a short in the Java programming language
   * @throws DbException for any database related errors
   *           
   */
  public short getShort(int index) throws DbException {
    // 0 on SQL NULL or on an unrethrown failure.
    short returnvariable = 0;
    try {
      returnvariable = m_stmt.getShort(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given Java String value. The driver
   * converts this to an SQL VARCHAR or LONGVARCHAR value (depending on the
   * arguments size relative to the driver's limits on VARCHARs) when it sends
   * it to the database.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The String of the specified parameter will be set to in Java
   *          language
   * @throws DbException for any database related errors
   *           
   */
  public void setString(int index, String val) throws DbException {
    try {
      // bindVariables() routes java.sql.Types.VARCHAR args here. A null String is passed to the
      // driver as is.
      m_stmt.setString(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC CHAR, VARCHAR, or LONGVARCHAR parameter as a
   * Java String.
   * 
   * @param index The index of the variable, starting at 1.
   * @return returnvariable:The value of the designated JDBC CHAR, VARCHAR, or
   *         LONGVARCHAR parameter as a Java String.
   * @throws DbException for any database related errors
   *           
   */
  public String getString(int index) throws DbException {
    String returnvariable = null;
    try {
      // Null on SQL NULL or on an unrethrown failure.
      returnvariable = m_stmt.getString(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given java.sql.Time value.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The java.sql.Time of the specified parameter will be set to in
   *          Java language
   * @throws DbException for any database related errors
   *           
   */
  public void setTime(int index, Time val) throws DbException {
    try {
      // Uses the JVM default time zone, as setDate does.
      m_stmt.setTime(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC TIME parameter as a java.sql.Time object.
   * 
   * @param index The index of the variable, starting at 1.
   * @return returnvariable:The value of the designated JDBC TIME parameter as a
   *         java.sql.Time object, with the virtual machine that is running the
   *         application
   * @throws DbException for any database related errors
   *           
   */
  public Time getTime(int index) throws DbException {
    Time returnvariable = null;
    try {
      // Null on SQL NULL or on an unrethrown failure.
      returnvariable = m_stmt.getTime(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the java.sql.Time value, using the given
   * Calendar object. The driver uses the Calendar to construct an appropriate
   * millisecond value for the time.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The java.sql.Time value of the specified parameter will be set
   *          to in Java language
   * @param cal the java.util.Calendar object the driver will use to create the
   *          time
   * @throws DbException for any database related errors
   *           
   */
  public void setTime(int index, Time val, Calendar cal) throws DbException {
    try {
      // Pair with getTime(index, cal) using the same Calendar to read the value back in the same
      // zone.
      m_stmt.setTime(index, val, cal);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC TIME parameter as a java.sql.Time object, using the given Calendar object.
   * 
   * @param index The index of the variable, starting at 1.
   * @param cal The java.util.Calendar object the driver will use to use to
   *          construct the time
   * @return returnvariable: The value of the designated JDBC TIME parameter as
   *         a java.sql.Time object, with the virtual machine that is running
   *         the application.
   * @throws DbException for any database related errors
   *           
   */
  public Time getTime(int index, Calendar cal) throws DbException {
    Time returnvariable = null;
    try {
      // Null on SQL NULL or on an unrethrown failure.
      returnvariable = m_stmt.getTime(index, cal);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given java.sql.Timestamp value. The
   * driver converts this to a SQL TIMESTAMP value when it sends it to the
   * database
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The java.sql.Timestamp of the specified parameter will be set
   *          to in Java language
   * @throws DbException for any database related errors
   *           
   */
  public void setTimestamp(int index, Timestamp val) throws DbException {
    try {
      // Uses the JVM default time zone. Fractional seconds are kept if the driver and column
      // support them.
      m_stmt.setTimestamp(index, val);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC TIMESTAMP parameter as a java.sql.Timestamp object.
   * 
   * @param index The index of the variable, starting at 1.
   * @return returnvariable:The value of the designated JDBC TIME parameter as a
   *         java.sql.Timestamp object, with the virtual machine that is
   *         running the application 
   * @throws DbException for any database related errors
   *           
   */
  public Timestamp getTimestamp(int index) throws DbException {
    Timestamp returnvariable = null;
    try {
      // Null on SQL NULL or on an unrethrown failure.
      returnvariable = m_stmt.getTimestamp(index);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Sets the designated parameter to the given java.sql.Timestamp value, using the given Calendar object.
   * 
   * @param index The index of the variable, starting at 1.
   * @param val The java.sql.Timestamp of the specified parameter will be set
   *          to in Java language
   * @param cal the java.util.Calendar object the driver will use to use to
   *          construct the timestamp
   * @throws DbException for any database related errors
   *           
   */
  public void setTimestamp(int index, Timestamp val, Calendar cal)
      throws DbException {
    try {
      // The Calendar fixes the zone used to build the millisecond value, instead of the JVM
      // default.
      m_stmt.setTimestamp(index, val, cal);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.bindCallableStatementVariable: error binding variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Retrieves the value of a JDBC TIMESTAMP parameter as a java.sql.Timestamp
   * object, using the given Calendar object.
   * 
   * @param index The index of the variable, starting at 1.
   * @param cal The java.util.Calendar object the driver will use to use to
   *          construct the timestamp
   * @return The value of the designated JDBC TIMESTAMP parameter as a
   *         java.sql.Timestamp object, with the virtual machine that is
   *         running the application 
   * @throws DbException for any database related errors
   *           
   */
  public Timestamp getTimestamp(int index, Calendar cal) throws DbException {
    Timestamp returnvariable = null;
    try {
      // Null on SQL NULL or on an unrethrown failure.
      returnvariable = m_stmt.getTimestamp(index, cal);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.RetrieveCallableStatementVariable: error retrieving variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

    return returnvariable;
  }

  /**
   * Registers the designated output parameter with the given SQL type.
   * 
   * @param index The index of the variable, starting at 1.
   * @param sqltype SQL type code defined by java.sql.Types
   * @throws DbException for any database related errors
   *           
   */
  public void registerOutParameter(int index, int sqltype) throws DbException {
    try {
      // Must be called before execution for every OUT or INOUT position. The get methods read only
      // registered positions.
      m_stmt.registerOutParameter(index, sqltype);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.registerCallableStatementVariable: error register variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Registers the parameter in ordinal position parameterIndex to be of JDBC
   * type java.sql.Types.NUMERIC or java.sql.Types.DECIMAL.
   * 
   * @param index The index of the variable, starting at 1.
   * @param sqltype SQL type code defined by java.sql.Types
   * @param scale the desired number of digits to the right of the decimal point
   * @throws DbException for any database related errors
   *           
   */
  public void registerOutParameter(int index, int sqltype, int scale)
      throws DbException {
    try {
      // scale sets the digits kept after the decimal point for NUMERIC or DECIMAL OUT values. For
      // example, scale 2 returns 12.345 as 12.35 or 12.34, depending on the driver's rounding.
      m_stmt.registerOutParameter(index, sqltype, scale);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.registerCallableStatementVariable: error register variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Registers the designated output parameter. This version of the method
   * registerOutParameter should be used for a user-named or REF output
   * parameter. Examples of user-named types include: STRUCT, DISTINCT, JAVA_OBJECT,
   * and named array types.
   * 
   * @param index The index of the variable, starting at 1.
   * @param sqltype A value from java.sql.Types
   * @param typename the fully-qualified name of an SQL structured type
   * @throws DbException for any database related errors
   *           
   */
  public void registerOutParameter(int index, int sqltype, String typename)
      throws DbException {
    try {
      // typename must be the fully qualified SQL type name the driver expects for STRUCT,
      // DISTINCT, JAVA_OBJECT, REF or named array OUT types.
      m_stmt.registerOutParameter(index, sqltype, typename);
    }
    catch (SQLException ex) {
      GA.lan("DbRequest.registerCallableStatementVariable: error register variable.. index " + index);
      m_dbops.convertSQLException(ex);
    }

  }

  /**
   * Adds a set of parameters to this DbCallableStatement object's batch of
   * commands.
   *  
   * @throws DbException for any database related errors
   *           
   */
  public void addBatch() throws DbException {

    try {
      // Snapshots the currently bound values into the batch. Rebinding afterwards affects only the
      // next batch entry.
      m_stmt.addBatch();
    }
    catch (SQLException e) {
      GA.lan("DbCallableStatement.addBatch: error adding to batch");
      m_dbops.convertSQLException(e);
    }

  }

  /**
   * Iterate through all the DbCallableStatementArgs set into this object.
   * The java.sql.Types code of each arg decides which setter is used and
   * which class its value is expected to be. For example type 91 means the
   * arg's value is an object of java.sql.Date. Args with an unknown type are
   * skipped. After the call, the real java.sql.CallableStatement has been
   * bound with all the args set into it.
   * 
   * @throws DbException for any database related errors
   *           
   */
  public void bindVariables() throws DbException {

    // With no args set this does nothing. Values set directly through the setters are left as they
    // are.
    if (m_args != null) {
      // Iterate through each of the bind args
      for (int i = 0; i < m_args.length; i++) {
        // logger here..
        LogFactory.getLog(DbCallableStatement.class).info("DbCallableStatement.bindVariables(): arg[" + i + "]="
          + m_args[i].toString());

        // The switch is keyed on java.sql.Types codes. Each case casts getValue() to one fixed
        // class, so a value of any other class raises a ClassCastException, and a null value in an
        // unboxing case raises a NullPointerException. Codes with no case are skipped silently,
        // leaving that position unbound.
        switch (m_args[i].getType()) {
        // numeric
        case Types.NUMERIC:
          // NUMERIC (2) is bound as a long from a Long value, so fractional digits cannot be
          // carried. Use DECIMAL (3) with a BigDecimal for those.
          setLong(m_args[i].getPosition(), ((Long) m_args[i].getValue()).longValue());
          break;
        // bit
        case Types.BIT:
          // BIT (-7) requires a Boolean value.
          setBoolean(m_args[i].getPosition(), ((Boolean) m_args[i].getValue()).booleanValue());
          break;
        // tinyint
        case Types.TINYINT:
          // TINYINT (-6) requires a Short value, not a Byte, and is bound with setShort.
          setShort(m_args[i].getPosition(), ((Short) m_args[i].getValue()).shortValue());
          break;
        // binary
        case Types.BINARY:
          // BINARY (-2) requires a single Byte value and is bound with setByte. A byte array needs
          // LONGVARBINARY (-4).
          setByte(m_args[i].getPosition(), ((Byte) m_args[i].getValue()).byteValue());
          break;
        // longvarbinary
        case Types.LONGVARBINARY:
          // LONGVARBINARY (-4) requires a byte[], which may be null.
          setBytes(m_args[i].getPosition(), (byte[]) m_args[i].getValue());
          break;
        // null
        case Types.NULL:
          // NULL (0) treats the value as an Integer holding the java.sql.Types code to pass to
          // setNull. For example, value 12 binds a VARCHAR NULL.
          setNull(m_args[i].getPosition(), ((Integer) m_args[i].getValue()).intValue());
          break;
        // decimal
        case Types.DECIMAL:
          // DECIMAL (3) requires a BigDecimal, which keeps full precision.
          setBigDecimal(m_args[i].getPosition(), (BigDecimal) m_args[i].getValue());
          break;
        // integer
        case Types.INTEGER:
          // INTEGER (4) requires an Integer value.
          setInt(m_args[i].getPosition(), ((Integer) m_args[i].getValue()).intValue());
          break;
        // float
        case Types.FLOAT:
          // FLOAT (6) requires a Float value.
          setFloat(m_args[i].getPosition(), ((Float) m_args[i].getValue()).floatValue());
          break;
        //doule
        case Types.DOUBLE:
          // DOUBLE (8) requires a Double value.
          setDouble(m_args[i].getPosition(), ((Double) m_args[i].getValue()).doubleValue());
          break;
        // varchar
        case Types.VARCHAR:
          // VARCHAR (12) requires a String, which may be null.
          setString(m_args[i].getPosition(), (String) m_args[i].getValue());
          break;
        //date
        case Types.DATE:
          // DATE (91) requires a java.sql.Date and is bound in the JVM default time zone.
          setDate(m_args[i].getPosition(), (Date) m_args[i].getValue());
          break;
        //time
        case Types.TIME:
          // TIME (92) requires a java.sql.Time.
          setTime(m_args[i].getPosition(), (Time) m_args[i].getValue());
          break;
        //timestamp
        case Types.TIMESTAMP:
          // TIMESTAMP (93) requires a java.sql.Timestamp.
          setTimestamp(m_args[i].getPosition(), (Timestamp) m_args[i].getValue());
          break;
        // object
        case Types.JAVA_OBJECT:
          // JAVA_OBJECT (2000) passes the value uncast and lets the driver infer the SQL type.
          setObject(m_args[i].getPosition(), m_args[i].getValue());
          break;
        // array
        case Types.ARRAY:
          // ARRAY (2003) requires a java.sql.Array.
          setArray(m_args[i].getPosition(), (Array) m_args[i].getValue());
          break;
        //clob
        case Types.CLOB:
          // CLOB (2005) requires a java.sql.Clob.
          setClob(m_args[i].getPosition(), (Clob) m_args[i].getValue());
          break;
        // blob
        case Types.BLOB:
          // BLOB (2004) requires a DbBlob, not a java.sql.Blob, because setBlob unwraps it.
          setBlob(m_args[i].getPosition(), (DbBlob) m_args[i].getValue());
          break;
        //ref
        case Types.REF:
          // REF (2006) requires a java.sql.Ref.
          setRef(m_args[i].getPosition(), (Ref) m_args[i].getValue());
          break;
        }
      }
    }
  }

  /**
   * return the sql statement kept inside this object when it was created
   * 
   * @return string (sql statement)
   *           
   */
  public String getSqlStatement() {
    // The text this object was created with. It may be null if null was passed in.
    return m_sql;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // Includes the driver's own toString of the statement, so the output format depends on the
    // driver.
    return "DbCallableStatement[sql=" + m_sql + ", " + "m_stmt" + m_stmt + "]";
  }

  /**
   * Releases the underlying Statement object's database and JDBC resources
   * immediately, but only if this object was created as closeable; otherwise
   * this is a no-op.
   * @throws SQLException
   */
  public void close() throws SQLException {
    // When not closeable, the statement stays open, and whoever created it is responsible for
    // closing it. Calling close() repeatedly is left to the driver.
    if (m_closeable)
      m_stmt.close();
  }

}

//endclass DbCallableStatement
