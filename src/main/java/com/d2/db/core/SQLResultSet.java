/*
 * Wraps a JDBC ResultSet so that every column getter and cursor call turns a SQLException into a
 * DbException through a DbOps helper. The same helper builds DbBlob and DbClob wrappers around
 * driver LOBs. It also decides which errors count as deadlocks, so next() can retry the cursor
 * move a set number of extra times. Each getter passes its column index or name straight to the
 * driver, and the return after the conversion call exists only because the compiler cannot see
 * that the conversion ends the method. Closing sets a flag under the object's lock, and isClosed
 * reads that flag.
 */
package com.d2.db.core;

import com.d2.util.log.GA;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class SQLResultSet
{
    /**
     * Only getMetaData checks this for null; every other method calls it directly.
     */
    private ResultSet   m_resultSet = null;
    /**
     * Does three jobs: it converts SQLExceptions, it detects deadlocks for p_next, and it creates
     * LOB wrappers.
     */
    private DbOps m_dbOpsHelper = null;
    /**
     * Counts extra attempts after the first, so with 1, next() calls the driver at most twice.
     */
    private int m_deadlockRetries = 1;

    /**
     * Guarded by this object's monitor in close and isClosed.
     */
    private boolean mIsClosed = false;

    /**
     * Uses one deadlock retry and an Oracle helper as defaults.
     */
    protected SQLResultSet(ResultSet oracleRS)
    {
        this(oracleRS, 1, new DbOpsOracle());
    }

    public SQLResultSet(ResultSet res, int deadlockRetries, DbOps dbOpsHelper) 
    {
        m_dbOpsHelper = dbOpsHelper;
        m_resultSet = res;
        m_deadlockRetries = deadlockRetries;
    }
    
    public ResultSetMetaData getMetaData() throws DbException
    {
        ResultSetMetaData metaData = null;
        try {
            // Yields null instead of failing when no result set was supplied.
            metaData = (m_resultSet == null ? null : m_resultSet.getMetaData());
        } catch (SQLException sqle) {
            m_dbOpsHelper.convertSQLException(sqle);
        }
        return metaData;
    }
    
    public void close() throws DbException
    {
        try {
			// The flag is set before the driver close, so isClosed reports true even if the driver
			// close throws.
			synchronized (this) {
				mIsClosed = true;
				m_resultSet.close();
			}
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
        }
    }

    public boolean isClosed() {
      synchronized (this) {
        return mIsClosed;
      }
    }
    
    /**
     * JDBC column indexes start at 1, so passing 0 reaches the driver and goes through the
     * exception conversion.
     */
    public boolean getBoolean(int columnIndex) throws DbException
    {
        try {
            return m_resultSet.getBoolean(columnIndex);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return false;       // never gets here
        }
    }

    public boolean getBoolean(String columnName) throws DbException
    {
        try {
            return m_resultSet.getBoolean(columnName);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return true;    // never gets here
        }
    }

    /**
     * JDBC returns null for a SQL NULL date.
     */
    public Date getDate(int columnIndex) throws DbException
    {
        try {
             return m_resultSet.getDate(columnIndex);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }


     /**
      * The Calendar supplies the time zone the driver uses to build the Date when the column holds
      * none.
      */
     public Date getDate(int columnIndex, Calendar cal) throws DbException
    {
        try {
            return m_resultSet.getDate(columnIndex, cal);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }

    public Date getDate(String columnName) throws DbException
    {
        try {
             return m_resultSet.getDate(columnName);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }


    
    public Date getDate(String columnName, Calendar cal) throws DbException
    {
        try {
             return m_resultSet.getDate(columnName, cal);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }

    /**
     * JDBC returns 0.0 for SQL NULL, so call wasNull afterwards to tell it apart from a stored
     * zero.
     */
    public double getDouble(int columnIndex) throws DbException
    {
        try {
            return m_resultSet.getDouble(columnIndex);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return 0.0;    // never gets here
        }
    }
    
    public double getDouble(String columnName) throws DbException
    {
        try {
            return m_resultSet.getDouble(columnName);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return 0.0;    // never gets here
        }
    }

    public float getFloat(int columnIndex) throws DbException
    {
        try {
            return m_resultSet.getFloat(columnIndex);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return 0.0f;    // never gets here
        }
    }

    public float getFloat(String columnName) throws DbException
    {
        try {
            return m_resultSet.getFloat(columnName);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return 0.0f;    // never gets here
        }
    }


    /**
     * JDBC returns 0 for SQL NULL; use wasNull to tell the two apart.
     */
    public int getInt(int columnIndex) throws DbException
    {
        try {
            return m_resultSet.getInt(columnIndex);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return 0;    // never gets here
        }
    }
    
    public long getLong(int columnIndex) throws DbException
    {
        try {
            return m_resultSet.getLong(columnIndex);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return 0;    // never gets here
        }
    }

    public long getLong(String columnName) throws DbException
    {
        try {
            return m_resultSet.getLong(columnName);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return 0;    // never gets here
        }
    }

   public int getInt(String columnName) throws DbException
    {
        try {
            return m_resultSet.getInt(columnName);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return 0;    // never gets here
        }
    }
  
       
    public String getString(int columnIndex) throws DbException
    {
        try {
            return m_resultSet.getString(columnIndex);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;    // never executes
        }
    }
    
    public String getString(String columnName) throws DbException
    {
        try {
            return m_resultSet.getString(columnName);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;    // never executes
        }
    }
    

    /**
     * Reads the raw column bytes and decodes them as UTF-8 itself, bypassing the driver's own
     * character conversion. For example, the bytes C3 A9 decode to "é". A SQL NULL yields null.
     */
    public String getStringUTF8(int columnIndex) throws DbException
    {
        try {
            byte[] bytes = m_resultSet.getBytes(columnIndex);
            if(bytes == null) return null;
            return new String(bytes, "UTF-8");
        } catch ( java.io.UnsupportedEncodingException ex ){
            // Reports a missing UTF-8 charset as a DbException carrying the conversion error code,
            // not through the helper.
            throw new DbException( DbException.UTF8_UCS2_CONVERSION_ERROR, "unsupported encoding" );
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e); 
            return null; 
        }
    }
    

    public String getStringUTF8(String columnName) throws DbException 
    {
        try {
            byte[] bytes = m_resultSet.getBytes(columnName);
            if(bytes == null) return null;
            return new String(bytes, "UTF-8");
        } catch ( java.io.UnsupportedEncodingException ex ){
            throw new DbException( DbException.UTF8_UCS2_CONVERSION_ERROR, "unsupported encoding" );
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;            // never executes
        }
    }
    

    /**
     * JDBC returns null for a SQL NULL time.
     */
    public Time getTime(int columnIndex) throws DbException
    {
        try {
             return m_resultSet.getTime(columnIndex);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }


     public Time getTime(int columnIndex, Calendar cal) throws DbException
    {
        try {
            return m_resultSet.getTime(columnIndex, cal);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }

    public Time getTime(String columnName) throws DbException
    {
        try {
             return m_resultSet.getTime(columnName);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }


    
    public Time getTime(String columnName, Calendar cal) throws DbException
    {
        try {
             return m_resultSet.getTime(columnName, cal);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }


    
    /**
     * JDBC returns null for a SQL NULL timestamp.
     */
    public Timestamp getTimestamp(int columnIndex) throws DbException
    {
        try {
             return m_resultSet.getTimestamp(columnIndex);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }


     public Timestamp getTimestamp(int columnIndex, Calendar cal) throws DbException
    {
        try {
            return m_resultSet.getTimestamp(columnIndex, cal);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }

    public Timestamp getTimestamp(String columnName) throws DbException
    {
        try {
             return m_resultSet.getTimestamp(columnName);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }


    
    public Timestamp getTimestamp(String columnName, Calendar cal) throws DbException
    {
        try {
             return m_resultSet.getTimestamp(columnName, cal);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }

    public DbBlob getBlob(int i) throws DbException {
        try {
            // The driver Blob is wrapped by the helper, so the DbBlob type follows whichever DbOps
            // was supplied.
            return m_dbOpsHelper.newDbBlob(m_resultSet.getBlob(i));
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }

    public DbBlob getBlob(String colName) throws DbException {
        try {
            return m_dbOpsHelper.newDbBlob(m_resultSet.getBlob(colName));
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }


    public DbClob getClob(int i) throws DbException {
        try {
            // The driver Clob is wrapped by the helper, so the DbClob type follows whichever DbOps
            // was supplied.
            return m_dbOpsHelper.newDbClob(m_resultSet.getClob(i));
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }

    public DbClob getClob(String colName) throws DbException {
        try {
            return m_dbOpsHelper.newDbClob(m_resultSet.getClob(colName));
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }

    public boolean isBeforeFirst() throws DbException {
        try {
            // Per JDBC this is also false for a result set with no rows.
            return m_resultSet.isBeforeFirst();
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return false;      // never gets here
        }
    }

    public boolean isLast() throws DbException {
        try {
            return m_resultSet.isLast();
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return false;      // never gets here
        }
    }

    /**
    * Get an object column by column name.
    */
    public Object getObject(String colName) throws DbException {
        try {
            // The Java type returned depends on the driver's mapping of the column's SQL type.
            return m_resultSet.getObject(colName);
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return null;      // never gets here
        }
    }

    public boolean next() throws DbException {
        // Starts the deadlock-aware move with the configured retry budget.
        return p_next(m_deadlockRetries);
    }

    /**
     * Refers to the column most recently read by a getter, so call it right after that getter.
     */
    public boolean wasNull() throws DbException
    {
        try {
            return m_resultSet.wasNull();
        } catch (SQLException e) {
            m_dbOpsHelper.convertSQLException(e);
            return false;    // never executes
        }
    }

    /***************************************************************************
     *   Private Methods
     ***************************************************************************/
    private boolean p_next(int numRetries) throws DbException
    {
        // Advances the cursor and recurses with one fewer retry on each deadlock. With numRetries
        // 1, a first deadlock calls p_next(0). A second deadlock there finds 0 and logs, then
        // converts. So there are at most numRetries + 1 driver calls.
        try {
            return m_resultSet.next();
        } catch ( SQLException e ) {
            // Only deadlocks are retried; any other error is converted on the first failure.
            if (m_dbOpsHelper.isDeadlockError(e)) {
                if (numRetries > 0) {
                    return p_next(numRetries-1);
                } else {
                    GA.lan("SQLResultSet.p_next: multiple failures on DEADLOCK, aborting");
                    m_dbOpsHelper.convertSQLException(e);
                }

                // never executes
                return false;
            } else {
                m_dbOpsHelper.convertSQLException(e);
                return false;       // never executes
            }
        }
    }
    
    /**
     * Tolerates null, so callers can use it in cleanup paths where the result set was never
     * created.
     */
    static public void closeRS(SQLResultSet rs) throws DbException 
    {
        if (rs != null) {
            rs.close();
        }    
    }

}
