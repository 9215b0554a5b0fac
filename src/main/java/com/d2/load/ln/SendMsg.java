package com.d2.load.ln;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Outgoing message payload: int32 LE type, then per string an int32 LE length and its bytes.
 */
public class SendMsg {
	ByteBuffer m_Buf;

	/** The capacity is only a starting size: the buffer grows. */
	public SendMsg(int capacity) {
		m_Buf = ByteBuffer.allocate(4 + capacity).order(ByteOrder.LITTLE_ENDIAN);
		m_Buf.position(4);	// slot of the type, set later by SetType
	}

	/** Writes len bytes: data, padded with NULs when len is longer (e.g. its terminator). */
	public void AddString(byte[] data, int len) {
		// A len shorter than data cuts data off at len bytes.
		if (m_Buf.remaining() < 4 + len) {
			// Grows to twice the capacity plus this string, so repeated adds seldom copy.
			ByteBuffer b = ByteBuffer.allocate(2 * m_Buf.capacity() + 4 + len).order(ByteOrder.LITTLE_ENDIAN);
			// flip keeps everything written so far, the type slot included, for the copy.
			m_Buf.flip();
			m_Buf = b.put(m_Buf);
		}
		m_Buf.putInt(len);
		int n = Math.min(len, data.length);
		m_Buf.put(data, 0, n);
		// The padding is the zeros of the freshly allocated buffer.
		m_Buf.position(m_Buf.position() + len - n);
	}

	public void SetType(int type) {
		m_Buf.putInt(0, type);
	}

	public byte[] GetData() {
		return Arrays.copyOf(m_Buf.array(), m_Buf.position());
	}
}
