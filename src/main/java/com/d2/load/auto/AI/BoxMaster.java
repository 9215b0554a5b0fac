package com.d2.load.auto.AI;

import java.util.HashMap;
import java.util.Map;

/**
 * Named boxes (position indexes) of an object, each holding an object id.
 */
public class BoxMaster {
	Map<String, OBJID> m_Box = new HashMap<String, OBJID>();

	void AddBox(String name, OBJID id) {
		// A repeated name replaces the earlier id.
		m_Box.put(name, id);
	}

	void Clear() {
		m_Box.clear();
	}
}
