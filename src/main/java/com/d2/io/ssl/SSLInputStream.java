/*
 * Turns the socket's data records into a byte stream. The current record's payload is kept in mBuf
 * and handed out in pieces from mPos, and the next record is fetched only when that payload is
 * used up.
 */
package com.d2.io.ssl;

import com.d2.io.ssl.records.SSLDataRecord;

import java.io.IOException;
import java.io.InputStream;

/** Reads the data of the socket's records. */
public class SSLInputStream extends InputStream
{
    private SSLSocket mSocket;
    /**
     * The buffer starts empty, so the first read fetches a record.
     */
    private byte[]    mBuf = new byte[0];
    private int       mPos;

    public SSLInputStream(SSLSocket socket)
    {
        mSocket = socket;
    }

    public int read() throws IOException
    {
        byte[] b = new byte[1];
        return(read(b, 0, 1) == -1 ? -1 : b[0] & 0xFF);
    }

    public synchronized int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
            return(0);

        // This is a loop rather than an if because a record with an empty payload leaves mPos at
        // the end, so another record is read.
        while (mPos == mBuf.length)
        {
            SSLDataRecord record;
            try
            {
                record = mSocket.readData();
            } catch (SSLException ex) {
                throw(new IOException(ex.getMessage(), ex));
            }
            // When readData returns null, the caller gets end of stream (-1).
            if (record == null)
                return(-1);
            mBuf = record.getPayLoad();
            mPos = 0;
        }

        int n = Math.min(len, mBuf.length - mPos);
        System.arraycopy(mBuf, mPos, b, off, n);
        mPos += n;
        return(n);
    }
}
