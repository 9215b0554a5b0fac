package com.d2.serv.game.Kernel.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed argument list of a custom command: each value is kept with its type code (5: an object id,
 * as the JSON of {obj1,obj2,obj3}).
 */
public class VarList {
	public static final int TYPE_INT = 2;
	public static final int TYPE_STRING = 4;

	/**
	 * m_Values and m_Types always grow together, so index i of one matches index i of the other.
	 */
	List<Object> m_Values = new ArrayList<Object>();
	List<Integer> m_Types = new ArrayList<Integer>();

	public void AddString(String v) {
		AddValue(TYPE_STRING, v);
	}

	public void AddInt(int v) {
		AddValue(TYPE_INT, v);
	}

	public void AddTypeValue(int type, String v) {
		// type is not checked, and v stays a String whatever type it names.
		AddValue(type, v);
	}

	void AddValue(int type, Object v) {
		m_Types.add(type);
		m_Values.add(v);
	}

	public int Size() {
		return m_Values.size();
	}

	public Object GetValue(int index) {
		return m_Values.get(index);
	}

	/**
	 * index must be below Size().
	 */
	public int Type(int index) {
		return m_Types.get(index);
	}
}
