/*
 * Checks the byte layout SendMsg builds and that RecvMsg reads back the type and strings written
 * to it, for a short login message and for a UTF-8 string larger than the starting capacity.
 */
package com.d2.load.ln;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SendMsgRecvMsgTest {

	/** The login as AutoClient sends it: strings with their terminator, the type set last. */
	@Test
	public void loginLayoutAndRoundTrip() {
		byte[] acc = "loadt7".getBytes();
		byte[] psw = "pw".getBytes();
		SendMsg sm = new SendMsg(5 + acc.length + 5 + psw.length);
		// The length passed is one more than the text, and that extra byte goes out as a
		// terminating 0.
		sm.AddString(acc, acc.length + 1);
		sm.AddString(psw, psw.length + 1);
		sm.SetType(2);
		byte[] data = sm.GetData();
		// 22 bytes: type 2 as four little-endian bytes, length 7 (six chars plus terminator) in
		// four bytes, the chars and 0, then length 3, "pw" and 0.
		assertArrayEquals(new byte[] { 2, 0, 0, 0, 7, 0, 0, 0, 'l', 'o', 'a', 'd', 't', '7', 0, 3, 0, 0, 0, 'p', 'w', 0 }, data);
		RecvMsg rm = new RecvMsg(data, data.length);
		assertEquals(2, rm.GetType());
		assertEquals("loadt7", rm.GetString());
		assertEquals("pw", rm.GetString());
	}

	/** JSON text in UTF-8 beyond the starting capacity comes back whole. */
	@Test
	public void growsAndKeepsUtf8() {
		StringBuilder sb = new StringBuilder("{\"name\":\"我是机器人");
		for (int i = 0; i < 200; i++)
			sb.append(i);
		String json = sb.append("\"}").toString();
		byte[] b = json.getBytes(StandardCharsets.UTF_8);
		// A capacity of 1 makes the buffer grow on the first string.
		SendMsg sm = new SendMsg(1);
		sm.AddString(b, b.length);
		sm.SetType(54);
		byte[] data = sm.GetData();
		// Four type bytes, four length bytes, then the text with no terminator, because the length
		// passed is exactly b.length.
		assertEquals(8 + b.length, data.length);
		RecvMsg rm = new RecvMsg(data, data.length);
		assertEquals(54, rm.GetType());
		assertEquals(json, rm.GetString());
	}
}
