package com.d2.db.core;

import com.d2.util.log.GlobalLog;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A generic class which hides the specific implementation for a DB BLOB */
public class DbBlob
{
	/**
	 * The stream is read in chunks of this many bytes.
	 */
	private static final int BUFFER_SIZE = 2000;
	protected Blob mBlob = null;
    protected DbOps m_dbops;
	
	protected DbBlob(DbOps dbops, Blob blob)
	{
		mBlob = blob;
		m_dbops = dbops;
	}
	
	/**
	 * Returns the number of bytes in the <code>BLOB</code> value designated by
     * this <code>Blob</code> object.
	 * @throws DbException 
	 */
	public long length() throws DbException
	{
		try {
			// When the SQLException is converted without being thrown, 0 is returned.
			return mBlob.length();
		} catch (SQLException e) {
	       	m_dbops.convertSQLException(e);
	       	return 0;
		}
	}

	/**
	 * Returns all or part of the <code>BLOB</code> value that this 
     * <code>Blob</code> object designates as a byte array.
	 * @throws DbException 
	 */
	byte[] getBytes(long pos, int length) throws DbException
	{
		try {
			return mBlob.getBytes(pos, length);
		} catch (SQLException e) {
	       	m_dbops.convertSQLException(e);
	       	return new byte[0];
		}
	}

	/**
	 * Returns the data of the blob as a byte array
     * @throws DbException 
	 */
	public byte[] getBytes() throws DbException
	{
		// Stays zero-length when the blob is empty or a conversion swallows an SQLException.
		byte[] data = new byte[0];
		List<byte[]> bufferList = new ArrayList<byte[]>();
		int totalSize = 0;
		int readBytes = 0;
		// The stream is closed when the read ends, on success or after an IOException.
		try (InputStream istream = mBlob.getBinaryStream())
		{
			byte[] buffer;
			int index = 0;
			do
			{
				buffer = new byte[BUFFER_SIZE];
				// Fills the buffer unless the stream ends first, however few bytes one read gives.
				readBytes = istream.readNBytes(buffer, 0, BUFFER_SIZE);
				if(readBytes > 0)
				{
					bufferList.add(buffer);
					totalSize += readBytes;
				}
			}while(readBytes == BUFFER_SIZE);

			if(totalSize > 0)
			{
				data = new byte[totalSize];
				Iterator<byte[]> itr = bufferList.iterator();
				while(itr.hasNext())
				{
					buffer = itr.next();
					// Only the last chunk may be partial, so it copies readBytes bytes (500 in the
					// example). A readBytes of 0 means the final kept buffer was full, for
					// example 4000 bytes: 2000, 2000, then 0.
					if(!itr.hasNext() && readBytes > 0)
					{
						System.arraycopy(buffer, 0, data, index, readBytes );
					}
					else
					{
						System.arraycopy(buffer, 0, data, index, buffer.length);
					}
					index += BUFFER_SIZE;
				}
			}
		} catch (SQLException e) {
	       	m_dbops.convertSQLException(e);
		} catch (IOException e) {
            GlobalLog.eh(e);
            // An I/O failure is logged and rethrown as a DbException with the generic SQL code.
            throw new DbException(DbException.SQL_GENERIC, "IOException when reading data off from blob");
        }
		return data;
	}

	/**
	 * Returns the data of the blob as a <code>InputStream</code>
     * @throws DbException 
	 */
	public InputStream getBinaryStream() throws DbException
	{
		try
		{
			return mBlob.getBinaryStream();
		}
		catch(SQLException e)
		{
			m_dbops.convertSQLException(e);
			// Returns null only when the SQLException is converted without being thrown.
			return null;
		}
	}

	/**
	 * Writes the given array of bytes to this <code>BLOB</code> object, 
     * beginning at the position <code>pos</code>
     * @throws DbException 
     */
	public int setBytes(long pos, byte[] bytes) throws DbException
	{
		// The base class supports reading only. Writing requires a database-specific subclass.
		throw new UnsupportedOperationException("setBytes() is not supported for current database");
	}

	/**
	 * Writes all or part of the given array of bytes to this <code>BLOB</code> 
     * object and returns the number of bytes written.
     * The part written consists of <code>len</code> bytes of the given array, 
     * starting at the position <code>offset</code>. The part is written beginning
     * at the position <code>pos</code>.
     * @throws DbException 
	 */
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws DbException
	{
		throw new UnsupportedOperationException("setBytes() is not supported for current database");
	}

	/**
	 * Truncates to the BLOB value to the given position.
     * @throws DbException 
	 */
	public void truncate(long len) throws DbException
	{
		throw new UnsupportedOperationException("truncate() is not supported for current database");
	}

	Blob getBlob() {
		return mBlob;
	}

	/**
	 * Checks whether this Blob record is populated or not.
	 * @return true if a blob is set
	 */
	public boolean isBlobSet() {
		// mBlob may be null, and the read methods require it to be set.
		return (mBlob == null) ? false : true;
	}
}
