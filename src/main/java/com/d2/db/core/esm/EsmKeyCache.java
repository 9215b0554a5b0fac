package com.d2.db.core.esm;

import com.d2.core.client.esm.EsmKey;

import java.util.HashMap;
import java.util.Map;

// Implementation note: There is the potential for this cache to be cleaned up.
// right now it never cleans up and will allow itself to grow without bound.
class EsmKeyCache
{
	EsmKeyCache()
	{
		m_byValue = new HashMap();
		m_byId    = new HashMap();
	}
	
	/**
	 * Both maps are updated under one lock, so each stays the reverse of the other.
	 */
	synchronized void put(EsmKey key, EsmKeyId keyId)
	{
		m_byValue.put(key, keyId);
		m_byId.put(keyId, key);
	}
	
	synchronized EsmKeyId get(EsmKey key)
	{
		return (EsmKeyId)m_byValue.get(key);
	}
	
	synchronized EsmKey get(EsmKeyId keyId)
	{
		return (EsmKey)m_byId.get(keyId);
	}
	
	/**
	 * Removing by either side drops the pair from both maps. An unknown entry is ignored.
	 */
	synchronized void remove(EsmKeyId keyId)
	{
		EsmKey esmKey = (EsmKey)m_byId.remove(keyId);
		if (esmKey != null)
		{
			m_byValue.remove(esmKey);
		}
	}
	
	synchronized void remove(EsmKey key)
	{
		EsmKeyId esmKeyId = (EsmKeyId) m_byValue.remove(key);
		if (esmKeyId != null)
		{
			m_byId.remove(esmKeyId);
		}
	}
	
	private Map m_byValue;
	private Map m_byId;
}
