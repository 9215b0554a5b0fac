package com.d2.db.core;

import com.d2.util.log.GlobalLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * DbClob
 *
 * Clob wrapper
 *
 */
public class DbClob
{

    //==============================================================
    // Constants
    //==============================================================

    private static final int BUFFER_SIZE = 2048;

    //==============================================================
    // Private members
    //==============================================================

    /** clob object */
    protected Clob m_clob = null;

    /** database operation object */
    protected DbOps m_dbops;

    //==============================================================
    // Construction
    //==============================================================

    /**
     * ctor
     *
     * @param dbops object.
     * @param clob object.
     */
    protected DbClob(final DbOps dbops, final Clob clob)
    {
        m_clob = clob;
        m_dbops = dbops;
    }

    //==============================================================
    // Public APIs
    //==============================================================

    public Clob getClob()
    {
        return m_clob;
    }

    /**
     * get input stream for bytes in clob
     *
     * @return the InputStream, never null
     * @throws com.d2.db.core.DbException if error
     */
    public InputStream getAsciiStream()
        throws DbException
    {
        try {
            // The driver's stream is returned as is; it is read from the database on use, so the
            // caller must consume it while the connection is usable.
            return m_clob.getAsciiStream();
        }
        catch (SQLException e) {
            // convertSQLException is expected to throw a DbException; the null below is reached
            // only if it returns.
            m_dbops.convertSQLException(e);
            return null;
        }
    }

    /**
     * get Reader for chars in clob
     *
     * @return the Reader, never null
     * @throws com.d2.db.core.DbException if error
     */
    public Reader getCharacterStream()
        throws DbException
    {
        try {
            return m_clob.getCharacterStream();
        }
        catch (SQLException e) {
            m_dbops.convertSQLException(e);
            return null;
        }
    }

    /**
     * get String representation of Clob
     * @return the String, never null
     * @throws DbException if error
     */
    public String getString()
        throws DbException
    {
        // If getCharacterStream returned null after a converted exception, the read loop below
        // would fail with a NullPointerException.
        Reader reader = getCharacterStream();

        StringBuffer sb = new StringBuffer();

        char[] buffer = new char[BUFFER_SIZE];
        int numCharRead;
        // The reader is closed when the read ends, on success or after an IOException.
        try (reader) {
            // A read of zero chars is skipped but does not end the loop; only -1 does. With a
            // 5000-char clob and a 2048 buffer the reads return 2048, 2048, 904, then -1.
            do {
                numCharRead = reader.read(buffer);
                if (numCharRead > 0)
                {
                    sb.append(buffer, 0, numCharRead);
                }
            } while (numCharRead != -1);
        }
        catch (IOException e) {
            // The IOException is logged and replaced, so its cause does not travel with the
            // DbException.
            GlobalLog.eh(e);
            throw new DbException(DbException.SQL_GENERIC, "IOException when reading data off from blob");
        }

        return sb.toString();
    }

    /**
     * get substring containing length chars at index starting.
     *
     * @param index first char to copy from (1 based)
     * @param length number of chars to copy
     * @return the substring, never null
     * @throws com.d2.db.core.DbException if error
     */
    public String getSubString(final long index, final int length)
        throws DbException
    {
        try {
            // Positions are 1 based, as in java.sql.Clob; index 1 with length 3 returns the first
            // three chars.
            return m_clob.getSubString(index, length);
        }
        catch (SQLException e) {
            m_dbops.convertSQLException(e);
            return null;
        }
    }

    /**
     * get length of string in this CLOB.
     *
     * @return num chars in CLOB
     * @throws com.d2.db.core.DbException if error
     */
    public long length()
        throws DbException
    {
        try {
            return m_clob.length();
        }
        catch (SQLException e) {
            m_dbops.convertSQLException(e);
            // Zero here is reached only if convertSQLException returns, and cannot be told apart
            // from an empty clob.
            return 0;
        }
    }

    /**
     * returns first position of pattern in clob
     *
     * @param pattern to find
     * @param start position in the clob to start searching at.
     * @return position of pattern in clob, -1 is pattern not in clob
     * @throws com.d2.db.core.DbException if error
     */
    public long position(final Clob pattern, final long start)
        throws DbException
    {
        try {
            return m_clob.position(pattern, start);
        }
        catch (SQLException e) {
            m_dbops.convertSQLException(e);
            // Falls back to -1, the same value the javadoc gives for a pattern not found.
            return -1;
        }
    }

    /**
     * get index of first location of searchstr in clob starting at start
     *
     * @param searchstr to find
     * @param start to start
     * @return index of search result
     * @throws com.d2.db.core.DbException if error
     */
    public long position(final String searchstr, final long start)
        throws DbException
    {
        try {
            return m_clob.position(searchstr, start);
        }
        catch (SQLException e) {
            m_dbops.convertSQLException(e);
            return -1;
        }
    }

    /**
     * this op should not be allowed for JDBC. Interface just for other vendors
     */
    public OutputStream setAsciiStream(final long index)
        throws DbException
    {
        // The base class supports no writes; DbClobOracle overrides these write methods.
        throw new UnsupportedOperationException("setAsciiStream() is not supported for current database.");
    }

    /**
     * this op should not be allowed for JDBC. Interface just for other vendors
     */
    public Writer setCharacterStream(final long index)
        throws DbException
    {
        throw new UnsupportedOperationException("setCharacterStream() is not supported for current database.");
    }

    /**
     * this op should not be allowed for JDBC. Interface just for other vendors
     */
    public int setString(final long index, final String str)
        throws DbException
    {
        throw new UnsupportedOperationException("setString() is not supported for current database.");
    }

    /**
     * this op should not be allowed for JDBC. Interface just for other vendors
     */
    public int setString(final long index, final String str, final int offset, final int len)
        throws DbException
    {
        throw new UnsupportedOperationException("setString() is not supported for current database.");
    }

    /**
     * this op should not be allowed for JDBC. Interface just for other vendors
     */
    public void truncate(final long len)
        throws DbException
    {
        // The message names setString though this is truncate.
        throw new UnsupportedOperationException("setString() is not supported for current database.");
    }

}
