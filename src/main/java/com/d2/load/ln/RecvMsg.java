package com.d2.load.ln;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Incoming message payload, laid out as SendMsg: int32 LE type, then length-prefixed strings.
 */
public class RecvMsg {
	ByteBuffer m_Buf;

	public RecvMsg(byte[] buf, int len) {
		// Only the first len bytes are readable.
		m_Buf = ByteBuffer.wrap(buf, 0, len).order(ByteOrder.LITTLE_ENDIAN);
	}

	public int GetType() {
		return m_Buf.getInt(0);
	}

	/** The next string as UTF-8, without its trailing NULs. */
	public String GetString() {
		// The first call skips the type; later calls continue after the last string read.
		if (m_Buf.position() < 4)
			m_Buf.position(4);
		int len = m_Buf.getInt();
		int start = m_Buf.position();
		m_Buf.position(start + len);
		// The position has already moved past the NULs; only the returned text drops them.
		while (len > 0 && m_Buf.get(start + len - 1) == 0)
			len--;
		return new String(m_Buf.array(), start, len, StandardCharsets.UTF_8);
	}
}
