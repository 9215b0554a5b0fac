/*
 * Storage operations the service performs: store an item and return its id, fetch an item by id,
 * and delete by key. LogicStd and LogicDummy implement it.
 */
package com.d2.core.serv.esm;

import com.d2.core.client.esm.EsmData;
import com.d2.core.client.esm.EsmDataId;
import com.d2.core.client.esm.EsmKey;
import com.d2.core.client.service.ServiceException;
import com.d2.db.core.DbException;

public interface Logic
{
	public EsmDataId submitData( EsmData esmData )
		throws ServiceException;

	public EsmData getData( EsmDataId dataId )
		throws DbException;

	public void removeKey( EsmKey key )
		throws DbException, ServiceException;
}
