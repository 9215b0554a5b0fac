/*
 * Exposes the client-facing service interface by passing each call straight through to the Logic
 * chosen at start-up. The request handler therefore behaves the same whether data is stored or
 * discarded. It adds no checks of its own, and exceptions from Logic reach the caller as thrown.
 */
package com.d2.core.serv.esm;

import com.d2.core.client.esm.EsmData;
import com.d2.core.client.esm.EsmDataId;
import com.d2.core.client.esm.EsmKey;
import com.d2.core.client.esm.EsmService;
import com.d2.core.client.service.ServiceException;

class EsmServiceAdapter implements EsmService
{
	private Logic m_logic;

	EsmServiceAdapter( Logic logic )
	{
		m_logic = logic;
	}

	/**
	 * @see com.d2.core.client.esm.EsmService#submitData(com.d2.core.client.esm.EsmData)
	 */
	public EsmDataId submitData( EsmData esmData )
		throws ServiceException
	{
		return m_logic.submitData( esmData );
	}

	/**
	 * @see com.d2.core.client.esm.EsmService#getData(com.d2.core.client.esm.EsmDataId)
	 */
	public EsmData getData( EsmDataId dataId )
		throws ServiceException
	{
		return m_logic.getData( dataId );
	}

	/**
	 * @see com.d2.core.client.esm.EsmService#removeKey(com.d2.core.client.esm.EsmKey)
	 */
	public void removeKey( EsmKey key )
		throws ServiceException
	{
		m_logic.removeKey( key );
	}

}
