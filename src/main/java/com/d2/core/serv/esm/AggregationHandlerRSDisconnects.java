/*
 * Sums the disconnect counts carried by submitted items and returns the running total as a single
 * reported entry, resetting it on each read. Both methods lock the instance, so a count added
 * during a read falls into either that report or the next one.
 */
package com.d2.core.serv.esm;

import com.d2.core.client.CompoundKey;
import com.d2.core.client.esm.Category;
import com.d2.core.client.esm.EsmAggregatable;
import com.d2.core.client.esm.EsmAggregatableRSDisconnects;
import com.d2.core.client.esm.EsmData;
import com.d2.core.client.esm.EsmKey;
import com.d2.core.client.esm.EsmValue;
import com.d2.util.log.GlobalLog;

import java.util.ArrayList;
import java.util.List;

class AggregationHandlerRSDisconnects implements AggregationHandler
{
	private static final int FIVE_MINS = 5 * 60 * 1000;
	private long m_count;

	public synchronized void process( EsmAggregatable data )
	{
		if ( !( data instanceof EsmAggregatableRSDisconnects ) )
		{
			GlobalLog.lab( "Wrong class received: " + data.getClass() );
			return;
		}

		EsmAggregatableRSDisconnects rsData = (EsmAggregatableRSDisconnects)data;
		m_count += rsData.getCount();
	}

	public synchronized List getData()
	{
		ArrayList list = new ArrayList();
		CompoundKey key = new CompoundKey( "count-5" );
		EsmKey esmKey = new EsmKey( Category.RS_DISCONNECT, key );
		// The long total is cast to int, so a sum above Integer.MAX_VALUE wraps. An entry is
		// produced even when nothing arrived, with a value of 0.
		list.add( new EsmData( esmKey, new EsmValue( (int)m_count ) ) );
		// Resetting under the same lock makes each report cover only the items received since the
		// previous read.
		m_count = 0;

		return list;
	}
}
