package com.d2.db.core.esm;

import java.io.Serializable;

/**
 * Container - identifies an ESM key in the ESM tables.
 * 
 * 
 */
public class EsmKeyId implements Serializable {
	/**
	 * Constructor.
	 * 
	 * @param id The ESM key id.
	 */
	public EsmKeyId(long id) {
		m_id = id;
	}

	public long getId() {
		return m_id;
	}

	public int hashCode()
	{
		// Keeps only the low 32 bits, so 1 and 4294967297 both hash to 1. equals still tells them
		// apart.
		return (int) m_id;
	}
	
	public boolean equals(Object obj)
	{
		if (obj == null) return false;
		if (this == obj) return true;
		if (!(obj instanceof EsmKeyId)) return false;
		
		EsmKeyId id = (EsmKeyId) obj;
		return id.m_id == m_id;
	}
	
	public String toString()
	{
		return Long.toString(m_id);
	}

	private long m_id;
}
