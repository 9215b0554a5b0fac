/*
 * Reads a received packet body in the order it was written, since every read moves the ByteBuffer
 * position forward. Ints and longs use the buffer's default big-endian order, which is the order
 * WPacket writes.
 */
package com.d2.io;

import com.d2.core.client.service.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Packet being read, the counterpart of WPacket; reading past the end throws BufferUnderflowException.
 */
public class RPacket {
    private final ByteBuffer buf;
    private final int magic;

    public RPacket(int magic, byte[] body) {
        this.magic = magic;
        this.buf = ByteBuffer.wrap(body);
    }

    public int getMagic() {
        return magic;
    }

    public int readIntNx() {
        return buf.getInt();
    }

    public long readLongNx() {
        return buf.getLong();
    }

    public Serializable readSerializable() throws ServiceException {
        byte[] b = new byte[readIntNx()];
        buf.get(b);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b))) {
            return (Serializable) in.readObject();
        } catch (Exception e) {
            // Any failure in reading the object becomes a GENERIC ServiceException, including an
            // unknown class or a ClassCastException from the cast to Serializable.
            throw new ServiceException(ServiceException.GENERIC, "cannot read object: " + e);
        }
    }
}
