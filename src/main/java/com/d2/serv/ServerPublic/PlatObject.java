package com.d2.serv.ServerPublic;

import net.sf.json.JSONObject;

import java.util.Set;

/**
 * A JSON object: a thin wrapper around json-lib's JSONObject, whose value rules it keeps.
 */
public class PlatObject {
	JSONObject m_Obj;

	public PlatObject() {
		m_Obj = new JSONObject();
	}

	/** Parses JSON text; throws on text that is not a JSON object. */
	public PlatObject(String json) {
		m_Obj = JSONObject.fromObject(json);
	}

	/** A nested object, JSON text or null (which gives an empty object). */
	public static PlatObject fromObject(Object o) {
		PlatObject po = new PlatObject();
		// Replaces the empty object made by the constructor.
		po.m_Obj = JSONObject.fromObject(o);
		return po;
	}

	public Object put(Object key, Object value) {
		// json-lib may convert the value, for example a Map into a JSONObject. The previous value
		// is returned.
		return m_Obj.put(key, value);
	}

	public Object get(String key) {
		// Null if absent; the typed getters below throw instead.
		return m_Obj.get(key);
	}

	public int getInt(String key) {
		return m_Obj.getInt(key);
	}

	public long getLong(String key) {
		return m_Obj.getLong(key);
	}

	public String getString(String key) {
		return m_Obj.getString(key);
	}

	public double getDouble(String key) {
		return m_Obj.getDouble(key);
	}

	public boolean getBoolean(String key) {
		return m_Obj.getBoolean(key);
	}

	public boolean containsKey(String key) {
		return m_Obj.containsKey(key);
	}

	public Set entrySet() {
		// A raw Set, as json-lib returns it.
		return m_Obj.entrySet();
	}

	public int size() {
		return m_Obj.size();
	}

	@Override
	public String toString() {
		return m_Obj.toString();
	}
}
