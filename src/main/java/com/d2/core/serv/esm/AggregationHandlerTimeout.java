/*
 * Counts timeouts per service. When drained, it turns each service's count into one reported entry
 * keyed by service type, service name and a fixed suffix. process and getData both lock the map,
 * so an increment can't interleave with the drain-and-clear.
 */
package com.d2.core.serv.esm;

import com.d2.core.client.CompoundKey;
import com.d2.core.client.esm.Category;
import com.d2.core.client.esm.EsmAggregatable;
import com.d2.core.client.esm.EsmAggregatableTimeout;
import com.d2.core.client.esm.EsmData;
import com.d2.core.client.esm.EsmKey;
import com.d2.core.client.esm.EsmValue;
import com.d2.core.client.service.ServiceId;
import com.d2.util.log.GlobalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AggregationHandlerTimeout implements AggregationHandler
{
	private static final int PERIOD = 60 * 1000;
	private static final int SLOTS = 5;
	private static final int REPORT_PERIOD = SLOTS * PERIOD;
	private Map m_map = new HashMap();

	public void process( EsmAggregatable data )
	{
		if ( !( data instanceof EsmAggregatableTimeout ) )
		{
			GlobalLog.lab( "Wrong class received: " + data.getClass() );
			return;
		}

		EsmAggregatableTimeout timeoutData = (EsmAggregatableTimeout)data;
		synchronized ( m_map )
		{
			Integer n = (Integer)m_map.get( timeoutData.getServiceId() );
			// Stores 1 for a service's first timeout and the previous count plus one after that;
			// three timeouts for one service leave 3.
			m_map.put( timeoutData.getServiceId(), n == null ? 1 : n + 1 );
		}
	}

	/*
	 * Return the list of things to report.
	 */
	public List getData()
	{
		ArrayList list = new ArrayList();

		synchronized ( m_map )
		{
			Iterator itr = m_map.entrySet().iterator();
			while ( itr.hasNext() )
			{
				Map.Entry entry = (Map.Entry)itr.next();
				ServiceId serviceId = (ServiceId)entry.getKey();
				// The key is built in this order: type, name, then the count-5 suffix. A service
				// of type A named B yields A, B, count-5.
				CompoundKey key = new CompoundKey( serviceId.getServiceType() );
				key = key.appendKey( serviceId.getServiceName() );
				key = key.appendKey( "count-5" );
				list.add( new EsmData( new EsmKey( Category.TIMEOUT, key ), new EsmValue( ( (Integer)entry.getValue() ).intValue() ) ) );
			}
			// Clearing under the same lock starts the next window at zero, and services with no
			// new timeouts produce no entry next time.
			m_map.clear();
		}
		return list;
	}
}
