/*
 * Wraps a JDBC PreparedStatement and forwards every call to it unchanged, passing arguments and
 * results straight through, except close. Whether close reaches the wrapped statement depends on
 * the flag given to the constructor. When the flag is true the statement is closed. When it is
 * false the call returns and the wrapped statement stays open and usable. The two fields are the
 * only state: both are set in the constructor and read by the methods. The wrapper imposes no call
 * order beyond the one the wrapped statement itself enforces.
 */
package com.d2.db.core;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Package-private, so only code in this package can create the wrapper; outside callers see it
 * just as a PreparedStatement.
 */
class CachedPreparedStatement implements PreparedStatement {

    /**
     * The statement that receives every call; it is never null-checked, so a null here surfaces as
     * a NullPointerException on the first method called, not at construction.
     */
    private PreparedStatement       mPreparedStatement;
    /**
     * Alone decides what close does: true closes the wrapped statement, false turns close into a
     * no-op.
     */
    private boolean                 mImplicitCaching;

    /**
     * Stores both arguments as given without validating them, so the wrapper and its creator work
     * on the same statement object.
     */
    public CachedPreparedStatement(PreparedStatement preparedStatement, boolean implicitCaching) {
        mPreparedStatement = preparedStatement;
        mImplicitCaching = implicitCaching;
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // Runs the statement with whatever parameters were bound before; the ResultSet is the
        // wrapped statement's own, so its getStatement refers to that statement and not to this
        // wrapper.
        return mPreparedStatement.executeQuery();
    }

    @Override
    public int executeUpdate() throws SQLException {
        // Returns the driver's row count as is; no count is kept or adjusted here.
        return mPreparedStatement.executeUpdate();
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // Like every setter below, the 1-based parameter index is checked only by the wrapped
        // statement, which keeps the bound value; nothing is recorded in the wrapper, so when
        // close is a no-op the bound values remain on the statement until cleared or overwritten.
        mPreparedStatement.setNull(parameterIndex, sqlType);
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        mPreparedStatement.setBoolean(parameterIndex, x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        mPreparedStatement.setByte(parameterIndex, x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        mPreparedStatement.setShort(parameterIndex, x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        mPreparedStatement.setInt(parameterIndex, x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        mPreparedStatement.setLong(parameterIndex, x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        mPreparedStatement.setFloat(parameterIndex, x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        mPreparedStatement.setDouble(parameterIndex, x);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        mPreparedStatement.setBigDecimal(parameterIndex, x);
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        // A null string is passed on unchanged; how it is bound is left to the driver.
        mPreparedStatement.setString(parameterIndex, x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        mPreparedStatement.setBytes(parameterIndex, x);
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        mPreparedStatement.setDate(parameterIndex, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        mPreparedStatement.setTime(parameterIndex, x);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        mPreparedStatement.setTimestamp(parameterIndex, x);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        mPreparedStatement.setAsciiStream(parameterIndex, x, length);
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // The int-length stream overloads here and the long-length ones further down each go to
        // the matching overload of the wrapped statement, so the driver sees the same signature
        // the caller chose.
        mPreparedStatement.setUnicodeStream(parameterIndex, x, length);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        mPreparedStatement.setBinaryStream(parameterIndex, x, length);
    }

    @Override
    public void clearParameters() throws SQLException {
        // When close has left the wrapped statement open, earlier bindings survive; this call is
        // what removes them before new ones are set.
        mPreparedStatement.clearParameters();
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
        throws SQLException {
        // The three setObject overloads map one to one onto the wrapped statement's, so type
        // conversion and scale handling happen in the driver only.
        mPreparedStatement.setObject(parameterIndex, x, targetSqlType, scale);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        mPreparedStatement.setObject(parameterIndex, x, targetSqlType);
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        mPreparedStatement.setObject(parameterIndex, x);
    }

    @Override
    public boolean execute() throws SQLException {
        // Returns true when the first result is a ResultSet and false for an update count or no
        // result, as the driver reports it.
        return mPreparedStatement.execute();
    }

    @Override
    public void addBatch() throws SQLException {
        // Adds the current parameter set to the wrapped statement's batch; the batch lives there,
        // so it is emptied by clearBatch or executeBatch on that statement, not by anything in
        // this class.
        mPreparedStatement.addBatch();
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length)
        throws SQLException {
        mPreparedStatement.setCharacterStream(parameterIndex, reader, length);
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        mPreparedStatement.setRef(parameterIndex, x);
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        mPreparedStatement.setBlob(parameterIndex, x);
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        mPreparedStatement.setClob(parameterIndex, x);
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        mPreparedStatement.setArray(parameterIndex, x);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Column metadata comes from the wrapped statement each time; the wrapper keeps no copy of
        // it.
        return mPreparedStatement.getMetaData();
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        mPreparedStatement.setDate(parameterIndex, x, cal);
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        mPreparedStatement.setTime(parameterIndex, x, cal);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
        mPreparedStatement.setTimestamp(parameterIndex, x, cal);
    }

    @Override
    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        mPreparedStatement.setNull(paramIndex, sqlType, typeName);
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        // The Statement-level forms that take SQL text, here and below, are forwarded as well, so
        // what they do on a prepared statement is decided by the driver.
        return mPreparedStatement.executeQuery(sql);
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        return mPreparedStatement.executeUpdate(sql);
    }

    @Override
    public void close() throws SQLException {
        // Only when the flag is true is the wrapped statement closed; otherwise the call returns
        // without touching it, and isClosed keeps reporting the wrapped statement's state, which
        // is still open.
        if (mImplicitCaching) {
            mPreparedStatement.close();
        }
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return mPreparedStatement.getMaxFieldSize();
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        mPreparedStatement.setMaxFieldSize(max);
    }

    @Override
    public int getMaxRows() throws SQLException {
        return mPreparedStatement.getMaxRows();
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        mPreparedStatement.setMaxRows(max);
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        mPreparedStatement.setEscapeProcessing(enable);
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return mPreparedStatement.getQueryTimeout();
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        // Timeouts, fetch size and max rows are stored on the wrapped statement, so when close
        // leaves it open these settings carry over to later uses of the same statement.
        mPreparedStatement.setQueryTimeout(seconds);
    }

    @Override
    public void cancel() throws SQLException {
        // Cancel is forwarded regardless of the flag, so it acts on the wrapped statement even
        // after a close that did nothing.
        mPreparedStatement.cancel();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return mPreparedStatement.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        mPreparedStatement.clearWarnings();
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        mPreparedStatement.setCursorName(name);
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        return mPreparedStatement.execute(sql);
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        // Returns the wrapped statement's current result set, if any, rather than one held by this
        // wrapper.
        return mPreparedStatement.getResultSet();
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return mPreparedStatement.getUpdateCount();
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return mPreparedStatement.getMoreResults();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        mPreparedStatement.setFetchDirection(direction);
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return mPreparedStatement.getFetchDirection();
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        mPreparedStatement.setFetchSize(rows);
    }

    @Override
    public int getFetchSize() throws SQLException {
        return mPreparedStatement.getFetchSize();
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return mPreparedStatement.getResultSetConcurrency();
    }

    @Override
    public int getResultSetType() throws SQLException {
        return mPreparedStatement.getResultSetType();
    }

    @Override
    public void addBatch(String sql) throws SQLException {
        mPreparedStatement.addBatch(sql);
    }

    @Override
    public void clearBatch() throws SQLException {
        mPreparedStatement.clearBatch();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        // The update counts array comes from the driver, one entry per batched command in the
        // order they were added.
        return mPreparedStatement.executeBatch();
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Returns the connection of the wrapped statement, since this wrapper holds no connection
        // of its own.
        return mPreparedStatement.getConnection();
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return mPreparedStatement.getParameterMetaData();
    }

    @Override
    public void setURL(int idx, URL url) throws SQLException {
        mPreparedStatement.setURL(idx, url);
    }

    @Override
    public boolean execute(String s, String[] array) throws SQLException {
        return mPreparedStatement.execute(s, array);
    }

    @Override
    public boolean execute(String s, int[] array) throws SQLException {
        return mPreparedStatement.execute(s, array);
    }

    @Override
    public boolean execute(String s, int autoGeneratedKeys) throws SQLException {
        return mPreparedStatement.execute(s, autoGeneratedKeys);
    }

    @Override
    public int executeUpdate(String s, String[] array) throws SQLException {
        return mPreparedStatement.executeUpdate(s, array);
    }

    @Override
    public int executeUpdate(String s, int autoGeneratedKeys) throws SQLException {
        return mPreparedStatement.executeUpdate(s, autoGeneratedKeys);
    }

    @Override
    public int executeUpdate(String s, int[] columnIndexes) throws SQLException {
        return mPreparedStatement.executeUpdate(s, columnIndexes);
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        // Generated keys are those of the wrapped statement's last execution.
        return mPreparedStatement.getGeneratedKeys();
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        return mPreparedStatement.getMoreResults(current);
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return mPreparedStatement.getResultSetHoldability();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        mPreparedStatement.setRowId(parameterIndex, x);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        mPreparedStatement.setNString(parameterIndex, value);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length)
        throws SQLException {
        mPreparedStatement.setNCharacterStream(parameterIndex, value, length);
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        mPreparedStatement.setNClob(parameterIndex, value);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        mPreparedStatement.setClob(parameterIndex, reader, length);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length)
        throws SQLException {
        mPreparedStatement.setBlob(parameterIndex, inputStream, length);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        mPreparedStatement.setNClob(parameterIndex, reader, length);
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        mPreparedStatement.setSQLXML(parameterIndex, xmlObject);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        mPreparedStatement.setAsciiStream(parameterIndex, x, length);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        mPreparedStatement.setBinaryStream(parameterIndex, x, length);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length)
        throws SQLException {
        mPreparedStatement.setCharacterStream(parameterIndex, reader, length);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        mPreparedStatement.setAsciiStream(parameterIndex, x);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        mPreparedStatement.setBinaryStream(parameterIndex, x);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        mPreparedStatement.setCharacterStream(parameterIndex, reader);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        mPreparedStatement.setNCharacterStream(parameterIndex, value);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        mPreparedStatement.setClob(parameterIndex, reader);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        mPreparedStatement.setBlob(parameterIndex, inputStream);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        mPreparedStatement.setNClob(parameterIndex, reader);
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Reflects the wrapped statement only, so after close with the flag false this still
        // returns false.
        return mPreparedStatement.isClosed();
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        // Pooling hints are stored on the wrapped statement; the wrapper neither reads nor acts on
        // them.
        mPreparedStatement.setPoolable(poolable);
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return mPreparedStatement.isPoolable();
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        // Lets the wrapped statement close itself once its result sets are closed, a path that
        // bypasses the flag checked in close.
        mPreparedStatement.closeOnCompletion();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return mPreparedStatement.isCloseOnCompletion();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Unwrapping and isWrapperFor are answered by the wrapped statement, so asking for this
        // wrapper's own class goes to the driver and not to this object.
        return mPreparedStatement.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return mPreparedStatement.isWrapperFor(iface);
    }
}
