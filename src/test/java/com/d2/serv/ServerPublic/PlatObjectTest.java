/*
 * Checks PlatObject's reading and writing of JSON: typed getters, nested objects read through
 * fromObject, exceptions on missing keys or bad text, and a round trip of int-keyed parameters
 * nested as text.
 */
package com.d2.serv.ServerPublic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

/** JSON as AutoClient and Client read and write it. */
public class PlatObjectTest {

	@Test
	public void readsAsClient() {
		PlatObject info = new PlatObject("{\"isself\":true,\"objid\":{\"obj1\":7,\"obj2\":0,\"obj3\":1},\"x\":1.5,"
				+ "\"property\":{\"Nation\":3},\"time1\":1700000000000,\"port\":7431}");
		assertTrue(info.getBoolean("isself"));
		// objid is a nested object, and fromObject wraps it so typed getters can read it.
		assertEquals(7, PlatObject.fromObject(info.get("objid")).getInt("obj1"));
		assertEquals(1.5, info.getDouble("x"), 0);
		assertEquals(1700000000000L, info.getLong("time1"));
		assertEquals("7431", info.getString("port"));	// a port sent as a number
		assertFalse(info.containsKey("config"));
		Map.Entry e = (Map.Entry) PlatObject.fromObject(info.get("property")).entrySet().iterator().next();
		assertEquals(Integer.valueOf(3), e.getValue());	// Client.QueryInt casts to Integer
		// fromObject(null) gives an empty object, and getInt on it throws below rather than
		// returning a default.
		assertEquals(0, PlatObject.fromObject(null).size());
		try {
			PlatObject.fromObject(null).getInt("obj1");
			fail();
		} catch (RuntimeException expected) {
		}
		try {
			// A missing key makes getBoolean throw rather than return false.
			new PlatObject("{\"x\":1}").getBoolean("isself");
			fail();
		} catch (RuntimeException expected) {
		}
		try {
			new PlatObject("not json");
			fail();
		} catch (RuntimeException expected) {
		}
	}

	/** Custom's parm: int keys, and JSON text that becomes a nested object. */
	@Test
	public void writesAsCustom() {
		PlatObject parm = new PlatObject();
		// The int keys are read back below as the string keys "0" and "1".
		parm.put(0, "sel");
		parm.put(1, "{\"obj1\":1,\"obj2\":2,\"obj3\":3}");
		PlatObject po = new PlatObject();
		po.put("customid", 1000);
		// parm is stored as its JSON text; after the round trip, fromObject reads that value as an
		// object.
		po.put("parm", parm.toString());
		PlatObject back = new PlatObject(po.toString());
		assertEquals(1000, back.getInt("customid"));
		PlatObject p = PlatObject.fromObject(back.get("parm"));
		assertEquals("sel", p.getString("0"));
		assertEquals(3, PlatObject.fromObject(p.get("1")).getInt("obj3"));
	}
}
