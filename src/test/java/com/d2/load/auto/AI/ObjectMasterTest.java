/*
 * Checks how Client and its ObjectMaster track known objects as they are added, changed, moved and
 * deleted. object builds the full JSON of an added object and msg the short JSON of a change that
 * names an object by id; both set obj2 0 and obj3 1, as ToId does. The test runs as one sequence,
 * and each step depends on the state the earlier steps left.
 */
package com.d2.load.auto.AI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.d2.serv.ServerPublic.PlatObject;

/** The world of a Client, as messages 53, 54, 55 and 57 change it. */
public class ObjectMasterTest {

	/**
	 * Gives x 1.5, z 2.5, Name "n" plus the id and Nation 3, which the assertions below read back.
	 */
	static PlatObject object(int id, int type, boolean self) {
		return new PlatObject("{\"isself\":" + self + ",\"objid\":{\"obj1\":" + id + ",\"obj2\":0,\"obj3\":1},\"objtype\":" + type
				+ ",\"classname\":\"c\",\"parent\":{\"obj1\":0,\"obj2\":0,\"obj3\":0},\"box\":{\"bag\":{\"obj1\":9,\"obj2\":0,\"obj3\":1}},"
				+ "\"x\":1.5,\"z\":2.5,\"property\":{\"Name\":\"n" + id + "\",\"Nation\":3},\"record\":{\"items\":{\"r0\":{\"c0\":1,\"c1\":\"a\"}}}}");
	}

	/**
	 * more is appended right after objid, so it must be empty or start with a comma.
	 */
	static PlatObject msg(int id, String more) {
		return new PlatObject("{\"objid\":{\"obj1\":" + id + ",\"obj2\":0,\"obj3\":1}" + more + "}");
	}

	@Test
	public void addMoveDelete() {
		Client c = new Client(null);
		assertTrue(c.AddObject(object(1, 4, true)));
		assertTrue(c.AddObject(object(2, 4, false)));
		assertTrue(c.AddObject(object(3, 4, false)));
		assertFalse(c.AddObject(object(4, 2, false)));	// Client keeps only persons besides itself
		ObjectMaster om = c.m_ObjectMaster;
		// Three type-4 objects were added, and one of them is self, which is not counted.
		assertEquals(2, om.GetPlayerCount());
		assertEquals(0, c.GetNpcCount());
		// the own object is found by id: properties, position, changes
		OBJID self = c.GetSelf();
		assertEquals(3, c.QueryInt(self, "Nation"));
		assertEquals("n1", c.QueryString(self, "Name"));
		assertEquals(1.5f, c.PosX(self), 0);
		c.PropertyChange(msg(1, ",\"Nation\":4"));
		assertEquals(4, c.QueryInt(self, "Nation"));
		// another object that moves leaves the view; 57 deletes
		assertTrue(c.PosChange(msg(2, ",\"x\":7,\"z\":8")));
		assertEquals(1, om.GetPlayerCount());
		assertTrue(c.DelObject(msg(3, "")));
		assertEquals(0, om.GetPlayerCount());
		// Deleting an id that is already gone returns false.
		assertFalse(c.DelObject(msg(3, "")));
		// other types are npcs
		ObjectEntity npc = new ObjectEntity();
		npc.m_ID = ToId(5);
		npc.m_ObjectType = 2;
		// Added straight to ObjectMaster because Client.AddObject refuses type 2.
		om.AddObject(npc.m_ID, npc);
		assertEquals(1, c.GetNpcCount());
		assertEquals(5, c.GetNpc(0).m_Obj1);
		// With one npc, index 1 is past the end and gives null.
		assertNull(om.GetNpc(1));
		// when the client itself moves, the view is emptied
		assertTrue(c.AddObject(object(6, 4, false)));
		assertTrue(c.PosChange(msg(1, ",\"x\":7,\"z\":8")));
		assertEquals(0, c.GetNpcCount());
		assertEquals(0, om.GetPlayerCount());
		assertEquals(8f, c.PosZ(self), 0);
		// After the view is emptied, self can still be found by its id.
		assertSame(om.m_Self, om.GetObject(ToId(1)));
	}

	/**
	 * Sets obj1 to id and obj3 to 1 and leaves obj2 at 0, the same values as the JSON above, so
	 * lookups find the same objects.
	 */
	static OBJID ToId(int id) {
		OBJID o = new OBJID();
		o.m_Obj1 = id;
		o.m_Obj3 = 1;
		return o;
	}
}
