/*
 * Maps property names to Property holders. AddProperty replaces any existing entry, SetProperty
 * changes only names already present, and QueryProperty returns null for unknown names.
 */
package com.d2.load.auto.AI;

import java.util.HashMap;
import java.util.Map;

public class PropertyMaster {
	Map<String, Property>	m_Property	= new HashMap<String, Property>();	// 属性列表

	void AddProperty(String name, Object value) {
		Property pro = new Property();
		pro.m_Name = name;
		pro.m_Value = value;
		m_Property.put(name, pro);
	}

	Object QueryProperty(String name) {
		Property pro = m_Property.get(name);
		if (pro == null) {
			return null;
		}
		return pro.m_Value;
	}

	void SetProperty(String name, Object v) {
		Property pro = m_Property.get(name);
		if (pro == null) {
			return;
		}
		pro.m_Value = v;
	}

	void Clear() {
		m_Property.clear();
	}
}
