package com.d2.db.core.esm;

import com.d2.core.client.esm.EsmData;
import com.d2.core.client.esm.EsmDataId;
import com.d2.core.client.esm.EsmKey;
import com.d2.core.client.esm.EsmValue;
import com.d2.core.client.service.ServiceException;
import com.d2.db.core.Accessor;
import com.d2.db.core.DbException;
import com.d2.db.core.hibernate3.DbQuery;
import com.d2.db.core.hibernate3.DbSession;
import com.d2.db.core.hibernate3.DbSessionFactory;

/**
 * Accessor for ESM data.
 *
 */
public class EsmAccessor implements Accessor {
	/**
	 * Constructor.
	 */
	public EsmAccessor() {
		// Key lookups go through a cache over the database accessor, so repeated lookups of the
		// same key skip the query.
		m_keyAccessor = new KeyAccessorCache(new KeyAccessorDb());
	}

	/**
	 * Adds the ESM classes to the session factory.
	 * 
	 * @param sessionFactory The session factory.
	 * 
	 * @throws DbException Thrown When problems occur adding the class.
	 */
	public void registerClasses(DbSessionFactory sessionFactory) throws DbException {
		sessionFactory.addEntityClass(EsmDbData.class);
		// Registers the key entity class as well, because data rows refer to key rows by id.
		m_keyAccessor.registerClasses(sessionFactory);
	}

	/**
	 * Submits data for a key.
	 * 
	 * @param session The SQL session.
	 * @param data The data to store.
	 * 
	 * @return An id representing the data posted.
	 * 
	 * @throws ServiceException thrown if a problem occurs inserting the key. 
	 * @throws DbException thrown if the data cannot be retrieved by key.
	 */
	public EsmDataId submitData(DbSession session, EsmData data) 
		throws ServiceException, DbException
	{
		// The key row is created here if it does not exist yet, so submitting data for a new key
		// also stores the key.
		EsmKeyId keyId = p_getKeyId(session, data.getKey());
		
		EsmDbData esmData = new EsmDbData(keyId, data.getValue());
		
		session.save(esmData);
		
		// The id is read after save, because saving assigns it.
		return new EsmDataId(esmData.getId());
	}

	/**
	 * Gets the data for a data id.
	 * 
	 * @param session The SQL session.
	 * @param dataId The data id.
	 * 
	 * @return The EsmData referred to by the provided data id.
	 * 
	 * @throws DbException Thrown when a problem occurs retrieving the data.
	 */
	public EsmData getData(
		DbSession session,
		EsmDataId dataId) throws DbException
	{
		EsmDbData data = (EsmDbData) session.get(EsmDbData.class, new Long(dataId.getId()));
				
		EsmKey key = m_keyAccessor.getKey(session, new EsmKeyId(data.getKeyId()));
		
		// The stored Date is passed on as milliseconds.
		return new EsmData(key, new EsmValue(data.getValue(), data.getTimestamp().getTime()));
	}

	/**
	 * Removes a key and all associated data.
	 * 
	 * @param session The SQL session.
	 * @param key The key.
	 * 
	 * @throws ServiceException thrown if a problem occurs inserting the key. 
	 * @throws DbException thrown if the data cannot be retrieved by key.
	 */
	public void removeKey(DbSession session, EsmKey key) throws ServiceException, DbException
	{
		// Data rows are deleted before the key row, so no remaining data refers to a removed key.
		EsmKeyId keyId = p_getKeyId(session, key);

		String delClause = "DELETE EsmDbData where keyid = :keyId";
		DbQuery query = session.createQuery(delClause);
		
		query.setParameter("keyId", new Long(keyId.getId()));
		session.executeUpdate(query);
		
		m_keyAccessor.remove(session, key);
	}
	
	// Internal helper methods
	private EsmKeyId p_getKeyId(DbSession session, EsmKey key)
		throws ServiceException
	{
		EsmKeyId keyId = null;
		
		try
		{
			// Create the key is if it does not already exist
			keyId = m_keyAccessor.getKeyId(session, key);
		}
		catch (DbException dbe)
		{
			// Only a not-found result leads to an insert. Any other database error is passed to
			// the caller.
			if (!dbe.equals(DbException.SQL_NOTFOUND)) {
				throw dbe;
			}
			
			keyId = p_insertKey(session, key);
		}
		
		if (keyId == null) {
			throw new ServiceException(ServiceException.GENERIC, "got a null EsmKeyId");
		}
		
		return keyId;
	}

	/**
	 * Another session may insert the same key at the same time. A duplicate-key error then
	 * re-reads the id that the other session stored.
	 */
	private EsmKeyId p_insertKey(DbSession session, EsmKey key) throws DbException
	{
		EsmKeyId keyId = null;
		try
		{
			keyId = m_keyAccessor.insert(session, key);
		}
		catch (DbException dbe)
		{
			// There maybe 2 session trying to add the information.
			if (!dbe.equals(DbException.DUPLICATE_KEY)) {
				throw dbe;
			}

			keyId = m_keyAccessor.getKeyId(session, key);
		}
		return keyId;
	}
	
	private KeyAccessor m_keyAccessor;
}
