/*
 * Adds an in-memory two-way EsmKeyCache in front of another KeyAccessor. Lookups try the cache
 * first and fall back to the wrapped accessor. Inserts and successful key-to-id lookups fill the
 * cache, and removals go to the wrapped accessor before the cache entry is dropped.
 */
package com.d2.db.core.esm;

import com.d2.core.client.esm.EsmKey;
import com.d2.db.core.DbException;
import com.d2.db.core.hibernate3.DbSession;
import com.d2.db.core.hibernate3.DbSessionFactory;
import com.d2.util.log.GlobalLog;

public class KeyAccessorCache implements KeyAccessor
{
	public KeyAccessorCache(KeyAccessor accessor) {
		m_accessor = accessor;
	}
	
	public EsmKeyId getKeyId(DbSession session, EsmKey key) throws DbException {
		EsmKeyId keyId = m_cache.get(key);
		if (keyId == null) 
		{
			keyId = m_accessor.getKeyId(session, key);
			if (keyId == null)
			{
				// if we were able to find an id we would have cached it
				// so what this really means at this point is that the id was not found
				throw new DbException(DbException.SQL_NOTFOUND);
			}
			
			m_cache.put(key, keyId);
		}
		
		return keyId;
	}

	public EsmKey getKey(DbSession session, EsmKeyId keyId) throws DbException {
		EsmKey key = m_cache.get(keyId);
		if (key == null)
		{
			// Keys fetched by id are never put into the cache, so each miss for the same id
			// reaches the wrapped accessor again.
			key = m_accessor.getKey(session, keyId);
		}
		
		if (key == null)
		{
			GlobalLog.lab("Unexpected null retrieved for keyId = " + keyId);
			throw new DbException(DbException.SQL_NOTFOUND, "unexpected null retrieved for keyId = " + keyId);
		}
		
		return key;
	}

	public EsmKeyId insert(DbSession session, EsmKey key) throws DbException {
		// If the wrapped insert throws, nothing is cached.
		EsmKeyId keyId = m_accessor.insert(session, key);
		m_cache.put(key, keyId);
		
		return keyId;
	}

	public void remove(DbSession session, EsmKey key) throws DbException {
		m_accessor.remove(session, key);
		// The cache entry is dropped only after the wrapped remove returns, so if that call
		// throws, the cached mapping stays.
		m_cache.remove(key);
	}

	public void registerClasses(DbSessionFactory sessionFactory) throws DbException {
		m_accessor.registerClasses(sessionFactory);
	}
	
	private KeyAccessor m_accessor;
	private EsmKeyCache m_cache = new EsmKeyCache();
}
