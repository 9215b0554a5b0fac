package com.d2.db.core;

import com.d2.util.log.GlobalLog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import oracle.sql.CLOB;

/**
 * DbClobOracle
 *
 * Clob extension for Oracle-specific interface
 *
 */
public class DbClobOracle extends DbClob
{
    //==============================================================
    // Construction
    //==============================================================

    protected DbClobOracle(final DbOps dbops, final Clob clob)
    {
        super(dbops, clob);
    }

    //==============================================================
    // Public APIs
    //==============================================================

    /**
     * get ascii output stream for this clob.
     *
     * @return the OutputStream to write to.
     * @throws com.d2.db.core.DbException if error
     */
    public OutputStream setAsciiStream(final long index)
        throws DbException
    {
        try {
            // The cast requires the wrapped Clob to be an oracle.sql.CLOB; any other class throws
            // ClassCastException.
            CLOB oraClob = (CLOB)getClob();
            // The stream starts writing at index (1-based).
            return oraClob.getAsciiOutputStream(index);
        }
        catch (SQLException e) {
            m_dbops.convertSQLException(e);
            return null;
        }
    }

    /**
     * get character stream for this clob.
     *
     * @param index index to set character stream
     * @return the Writer to write to.
     * @throws com.d2.db.core.DbException if error
     */
    public Writer setCharacterStream(final long index)
        throws DbException
    {
        try {
            CLOB oraClob = (CLOB)getClob();
            return oraClob.getCharacterOutputStream(index);
        }
        catch (SQLException e) {
            m_dbops.convertSQLException(e);
            return null;
        }
    }

    /**
     * write str to the clob through its character stream.
     *
     * @param index index to set string
     * @param str string in clob
     * @return number of chars set
     * @throws DbException if error
     */
    public int setString(final long index, final String str)
        throws DbException
    {
        try {
            CLOB oraClob = (CLOB)getClob();
            // The whole string goes through one character stream that starts at index; the writer
            // is closed on success and when write or flush throws.
            try (Writer writer = oraClob.getCharacterOutputStream(index)) {
                writer.write(str);
                writer.flush();
            }
            // Returns the Java length of str, not a count reported by the driver; a null str fails
            // at write.
            return str.length();
        }
        catch (IOException e) {
            GlobalLog.eh(e);
            throw new DbException(DbException.SQL_GENERIC, "unable to write to clob");
        }
        catch (SQLException e) {
            m_dbops.convertSQLException(e);
            return 0;
        }
    }

    /**
     * set string starting at index, with length chars of str starting at offset
     *
     * @param index index to set string
     * @param str string to set
     * @param offset offset in String str
     * @param length length of string to set
     * @return number of chars set
     * @throws DbException if error
     */
    public int setString(final long index, final String str, final int offset, final int length)
        throws DbException
    {
        try {
            CLOB oraClob = (CLOB)getClob();
            // substring takes end = offset + length, so offset 2 and length 3 of "abcdefg" writes
            // "cde"; bounds outside str throw StringIndexOutOfBoundsException, which is not
            // converted.
            return oraClob.putString(index, str.substring(offset, offset + length));
        }
        catch (SQLException e) {
            m_dbops.convertSQLException(e);
            return 0;
        }
    }

    /**
     * truncating is not supported.
     *
     * @param len length to truncate to.
     * @throws com.d2.db.core.DbException if error
     */
    public void truncate(final long len)
        throws DbException
    {
        // Oracle truncation is not offered either; the message names setString though this is
        // truncate.
        throw new UnsupportedOperationException("setString() is not supported for current database.");
    }

}
