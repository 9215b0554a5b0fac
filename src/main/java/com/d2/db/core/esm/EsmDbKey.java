/*
 * Persistent row for an ESM key, holding a numeric id plus a category id string and a sub-key
 * string; KeyAccessorDb saves, deletes and loads it by id, and finds it with a query on category
 * and subKey.
 */
package com.d2.db.core.esm;

import com.d2.core.client.esm.EsmKey;

import java.io.Serializable;

public class EsmDbKey implements Serializable {
	// Empty Constructor for Hibernate

	/**
	 * (no args) Constructor.
	 */
	EsmDbKey() {
	}

	EsmDbKey(EsmKeyId keyId) {
		setId(keyId.getId());
	}

	/**
	 * Flattens a client key into the two stored strings; the id is left at its default of 0 here.
	 */
	EsmDbKey(EsmKey key) {
		setCategory(key.getCategory().getId());
		setSubKey(key.getSubKey().getKeyValue());
	}

	EsmDbKey(String category, String subKey) {
		setCategory(category);
		setSubKey(subKey);
	}

	void setId(long id) {
		m_id = id;
	}
	
	private void setCategory(String category) {
		m_category = category;
	}
	
	private void setSubKey(String subKey) {
		m_subKey = subKey;
	}
	
	String getCategory()
	{
		return m_category;
	}
	
	String getSubKey() {
		return m_subKey;
	}

	public long getId() {
		return m_id;
	}

	private long     m_id;
	private String   m_category;
	private String  m_subKey;
}
