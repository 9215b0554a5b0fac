package com.d2.db.core;

import java.sql.Blob;
import java.sql.SQLException;

import oracle.sql.BLOB;

/** An implementation of {@link DbBlob} which is specific to Oracle DB adapter. */
public class DbBlobOracle extends DbBlob
{
	protected DbBlobOracle(DbOps dbops, Blob blob)
	{
		super(dbops, blob);
	}
	
	/**
	 * Writes the given array of bytes to this <code>BLOB</code> object.
     * @throws DbException 
     */
	@Override
	public int setBytes(long pos, byte[] bytes) throws DbException
	{
		//We will check the bytes and call the setBytes with the proper values
		if(bytes != null && bytes.length != 0)
		{
			return setBytes(pos, bytes, 0, bytes.length);
		}
		return 0;
	}

	/**
	 * Writes all or part of the given array of bytes to this <code>BLOB</code> 
     * object and returns the number of bytes written.
     * The part written consists of <code>len</code> bytes of the given array, 
     * starting at the position <code>offset</code>. The part is always written
     * at the start of the BLOB; <code>pos</code> is not used.
     * @throws DbException 
	 */
	@Override
	public int setBytes(long pos, byte[] bytes, int offset, int len) throws DbException
	{
		byte[] content = null;
		// Checks that offset and len lie inside the array before copying. Anything else raises
		// IllegalArgumentException.
		if(offset >= 0 && len >= 0 && bytes != null && (offset+len) <= bytes.length)
		{
			// The whole array is written without a copy. A subrange such as offset 2 and len 3 of
			// a 10-byte array is copied into a new 3-byte array.
			if(offset == 0 && bytes.length == len)
			{
				content = bytes;
			}
			else
			{
				content = new byte[len];
				System.arraycopy(bytes, offset, content, 0, len);
			}
			try {
				// The cast requires the wrapped Blob to be an oracle.sql.BLOB, otherwise
				// ClassCastException is thrown. BLOB positions are 1-based, so 1L is the first
				// byte.
				BLOB oraBlob = (BLOB)mBlob;
				return oraBlob.putBytes(1L, content);
			} catch (SQLException e) {
		       	m_dbops.convertSQLException(e);
		       	return 0;
			}
		}
		throw new IllegalArgumentException("bytes content can't be null or smaller than the number of bytes to be copied");
	}

	/**
	 * Truncates to the BLOB value to the given position.
     * @throws DbException 
	 */
	@Override
	public void truncate(long len) throws DbException
	{
		// Same Oracle cast requirement as setBytes.
		BLOB oraBlob = (BLOB)mBlob;
		try {
			oraBlob.truncate(len);
		} catch (SQLException e) {
	       	m_dbops.convertSQLException(e);
		}
	}
}
