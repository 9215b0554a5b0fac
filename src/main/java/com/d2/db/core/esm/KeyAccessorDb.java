/*
 * Maps ESM keys to EsmDbKey rows through the session. A key is matched by an HQL query on its
 * category id and sub-key value, while getKey loads a row by primary key and rebuilds the client
 * key from its two strings. Both lookup paths report a missing row by throwing SQL_NOTFOUND rather
 * than returning null.
 */
package com.d2.db.core.esm;

import com.d2.core.client.CompoundKey;
import com.d2.core.client.esm.Category;
import com.d2.core.client.esm.EsmKey;
import com.d2.db.core.DbException;
import com.d2.db.core.hibernate3.DbQuery;
import com.d2.db.core.hibernate3.DbSession;
import com.d2.db.core.hibernate3.DbSessionFactory;

import java.util.List;

public class KeyAccessorDb implements KeyAccessor {
	public KeyAccessorDb() {
	}
	
	public EsmKeyId getKeyId(DbSession session, EsmKey key)
		throws DbException
	{
		EsmDbKey esmDbKey = p_getEsmDbKey(session, key);
		
		return new EsmKeyId(esmDbKey.getId());
	}

	public EsmKeyId insert(DbSession session, EsmKey key)
			throws DbException
	{
		EsmDbKey dbKey = new EsmDbKey(key);
		session.save(dbKey);
		
		// The returned id is whatever the entity holds once save has returned.
		return new EsmKeyId(dbKey.getId());
	}

	public void remove(DbSession session, EsmKey key) throws DbException
	{
		// Throws SQL_NOTFOUND before any delete when no row matches the key.
		EsmDbKey dbKey = p_getEsmDbKey(session, key);
		session.delete(dbKey);
	}

	public void registerClasses(DbSessionFactory sessionFactory) throws DbException
	{
		sessionFactory.addEntityClass(EsmDbKey.class);
	}
	
	public EsmKey getKey(DbSession session, EsmKeyId keyId) throws DbException
	{
		EsmDbKey key = (EsmDbKey) session.get(EsmDbKey.class, new Long(keyId.getId()));
		if (key == null)
		{
			throw new DbException(DbException.SQL_NOTFOUND);
		}
		
		Category category = Category.getById(key.getCategory());
		CompoundKey ckey = new CompoundKey(key.getSubKey());

		return new EsmKey(category, ckey);
	}
	
	// Internal helper methods
	private EsmDbKey p_getEsmDbKey(DbSession session, EsmKey key)
		throws DbException
	{
		String squery = 
			"SELECT a " + 
			"FROM EsmDbKey AS a " +
			"WHERE  a.category = :category " +
			"AND a.subKey = :subKey";
		
		DbQuery query = session.createQuery(squery);
		query.setParameter("category", key.getCategory().getId());
		query.setParameter("subKey", key.getSubKey().getKeyValue());
		
		List results = query.list();
		if (results == null || results.size() == 0) {
			throw new DbException(DbException.SQL_NOTFOUND);
		}
		
		// When several rows match the category and sub-key, the first one in the list is used.
		return (EsmDbKey) results.get(0);
	}
}
