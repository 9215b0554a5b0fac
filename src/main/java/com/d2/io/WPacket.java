package com.d2.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Packet being written: big-endian ints and longs, serialized objects as an int length plus bytes.
 * The magic is the request type it travels under.
 */
public class WPacket {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int magic;

    public void setMagic(int magic) {
        this.magic = magic;
    }

    public int getMagic() {
        return magic;
    }

    public void writeIntNx(int v) {
        // Highest byte first, and write keeps only the low 8 bits of each shift. For example,
        // 0x01020304 gives 01 02 03 04.
        for (int s = 24; s >= 0; s -= 8) {
            out.write(v >>> s);
        }
    }

    public void writeLongNx(long v) {
        // High int first, so the long reads back with ByteBuffer.getLong.
        writeIntNx((int) (v >>> 32));
        writeIntNx((int) v);
    }

    /** A null object is written too; an unserializable one throws IllegalArgumentException. */
    public void writeSerializable(Serializable o) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ObjectOutputStream oos = new ObjectOutputStream(b)) {
            oos.writeObject(o);
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot serialize " + o, e);
        }
        // The length goes first so RPacket.readSerializable knows how many bytes to take.
        writeIntNx(b.size());
        out.write(b.toByteArray(), 0, b.size());
    }

    /** The body written so far. */
    public byte[] getBytes() {
        return out.toByteArray();
    }
}
