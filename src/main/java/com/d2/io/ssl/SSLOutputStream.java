/*
 * Sends each write at once as one or more data records of at most MAX_DATA bytes each, in order.
 * Nothing is buffered, and a write of length 0 sends no record.
 */
package com.d2.io.ssl;

import com.d2.io.ssl.records.SSLDataRecord;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/** Writes data as records of the socket. */
public class SSLOutputStream extends OutputStream
{
    /** Most data in one record: the 15-bit length less the 16-byte MAC. */
    private static final int MAX_DATA = 0x7FFF - 16;

    private SSLSocket mSocket;

    public SSLOutputStream(SSLSocket socket)
    {
        mSocket = socket;
    }

    public void write(int b) throws IOException
    {
        write(new byte[] { (byte)b }, 0, 1);
    }

    public synchronized void write(byte[] b, int off, int len) throws IOException
    {
        try
        {
            while (len > 0)
            {
                // For example, 40000 bytes go out as a record of 32751 bytes and then one of 7249
                // bytes.
                int n = Math.min(len, MAX_DATA);
                // The copy gives each record its own array, so later changes to b do not reach a
                // record already built.
                mSocket.writeData(new SSLDataRecord(Arrays.copyOfRange(b, off, off + n)));
                off += n;
                len -= n;
            }
        } catch (SSLException ex) {
            throw(new IOException(ex.getMessage(), ex));
        }
    }
}
