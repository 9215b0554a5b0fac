/*
 * Dispatches ESM requests by request type: it reads the one serialized payload of a packet, casts
 * it to the class that request expects, and passes it to the service adapter or to the aggregation
 * processor.
 */
package com.d2.core.serv.esm;

import com.d2.core.client.esm.EsmAggregatable;
import com.d2.core.client.esm.EsmConstants;
import com.d2.core.client.esm.EsmData;
import com.d2.core.client.esm.EsmDataId;
import com.d2.core.client.esm.EsmKey;
import com.d2.core.client.service.ServiceException;
import com.d2.core.serv.thrserver.ConnThreadBase;
import com.d2.core.serv.thrserver.ReqHandler;
import com.d2.io.RPacket;

import java.io.Serializable;

/**
 * Serves the ESM request types (EsmConstants) through the adapter and the aggregation processor.
 */
class EsmRequestHandler implements ReqHandler
{
	private EsmServiceAdapter m_adapter;
	private AggregationProcessor m_aggregator;

	EsmRequestHandler( EsmServiceAdapter adapter, AggregationProcessor aggregator )
	{
		m_adapter = adapter;
		m_aggregator = aggregator;
	}

	public Serializable process( RPacket rp, ConnThreadBase conn )
		throws ServiceException
	{
		// Read before the switch, so every type carries exactly one serialized object; a payload
		// of the wrong class fails at its cast with a ClassCastException.
		Serializable o = rp.readSerializable();
		switch ( rp.getMagic() )
		{
		case EsmConstants.SUBMIT_DATA:
			return m_adapter.submitData( (EsmData)o );
		case EsmConstants.GET_DATA:
			return m_adapter.getData( (EsmDataId)o );
		case EsmConstants.DELETE_KEY:
			m_adapter.removeKey( (EsmKey)o );
			// Deletes and aggregation submits have no result, so a blocking caller gets null.
			return null;
		case EsmConstants.SUBMIT_AGGREGATION_DATA:
			m_aggregator.submitData( (EsmAggregatable)o );
			return null;
		default:
			// The copy keeps code 1001 of its prototype, so the caller sees a bad-implementation
			// failure.
			throw new ServiceException( ServiceException.BAD_SERVICE_IMPLEMENTATION, "unknown ESM request type " + rp.getMagic() );
		}
	}
}
