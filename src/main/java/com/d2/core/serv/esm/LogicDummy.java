/*
 * No-op Logic used when database writes are disabled. Every call returns normally without storing
 * anything.
 */
package com.d2.core.serv.esm;

import com.d2.core.client.esm.EsmData;
import com.d2.core.client.esm.EsmDataId;
import com.d2.core.client.esm.EsmKey;
import com.d2.core.client.service.ServiceException;
import com.d2.db.core.DbException;
import com.d2.util.log.GlobalLog;

public class LogicDummy implements Logic
{
	public LogicDummy()
	{
		GlobalLog.lh( "LogicDummy.ctor" );
	}

	/**
	 * @see com.d2.core.serv.esm.Logic#submitData(com.d2.core.client.esm.EsmData)
	 */
	public EsmDataId submitData( EsmData esmData )
		throws ServiceException
	{
		// Callers get null instead of an id, so anything using the returned id must allow for
		// null.
		return null;
	}

	/**
	 * @see com.d2.core.serv.esm.Logic#getData(com.d2.core.client.esm.EsmDataId)
	 */
	public EsmData getData( EsmDataId dataId )
		throws DbException
	{
		// Reads always return null because nothing was kept.
		return null;
	}

	/**
	 * @see com.d2.core.serv.esm.Logic#removeKey(com.d2.core.client.esm.EsmKey)
	 */
	public void removeKey( EsmKey key )
		throws DbException, ServiceException
	{
	}
}
