/*
 * Routes aggregatable items to a handler chosen by the item's id, and periodically forwards the
 * handlers' collected entries to Logic for storage. Items arrive from request threads through
 * submitData. The background thread sleeps, calls getData on each handler while holding the
 * handler map lock, then submits the entries one by one after releasing it. Handlers hold the
 * counts between drains.
 */
package com.d2.core.serv.esm;

import com.d2.core.client.esm.AggregatableId;
import com.d2.core.client.esm.EsmAggregatable;
import com.d2.core.client.esm.EsmData;
import com.d2.core.client.service.ServiceException;
import com.d2.util.Utility;
import com.d2.util.log.GlobalLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AggregationProcessor
{
	private Map m_map = new HashMap();
	private Logic m_logic;

	AggregationProcessor( Logic logic )
	{
		m_logic = logic;

		ProcessingThread thread = new ProcessingThread();
		thread.start();

		// Only these two ids have handlers; items with any other id are logged and dropped by
		// submitData.
		m_map.put( AggregatableId.TIMEOUT, new AggregationHandlerTimeout() );
		m_map.put( AggregatableId.RS_DISCONNECTS, new AggregationHandlerRSDisconnects() );
	}

	void submitData( EsmAggregatable data )
	{
		GlobalLog.lm( "AggregationProcessor: Received: " + data );
		AggregationHandler handler = null;
		synchronized ( m_map )
		{
			handler = (AggregationHandler)m_map.get( data.getId() );
			if ( handler == null )
			{
				GlobalLog.lab( "No handler registered for: " + data.getId() );
				return;
			}
		}

		// process runs outside the map lock, and each handler does its own locking.
		handler.process( data );
	}


	class ProcessingThread extends Thread
	{
		private static final int SLEEP_TIME = 5 * 60 * 1000;

		ProcessingThread()
		{
			this.setName( "AggregationProcessingThread:" + this.getName() );
		}

		public void run()
		{
			while ( true )
			{
				try
				{
					// Because the sleep comes before the first drain, nothing is reported during
					// the first five minutes after start.
					Utility.sleep( SLEEP_TIME );
					p_doit();
				}
				catch ( Exception e )
				{
					// Catching here keeps the loop running, so one failed drain does not stop
					// later reports.
					GlobalLog.lab( "Unexpected exception!", e );
				}
			}
		}

		private void p_doit()
		{
			GlobalLog.lh( "AggregationProcessor: Reporting thread starting.." );

			ArrayList fullList = new ArrayList();

			//
			// First grab the list of events to report.
			//
			synchronized ( m_map )
			{
				Iterator itr = m_map.values().iterator();
				while ( itr.hasNext() )
				{
					AggregationHandler handler = (AggregationHandler)itr.next();
					List list = handler.getData();
					// Null and empty lists are both skipped, so a handler with nothing to report
					// may return either.
					if ( list == null || list.size() == 0 )
					{
						// ignore it
					}
					else
					{
						fullList.addAll( list );
					}
				}
			}

			GlobalLog.lh( "AggregationProcessor: Reporting " + fullList.size() + " events" );

			//
			// Now report the ones we found...
			//
			Iterator itr = fullList.iterator();
			while ( itr.hasNext() )
			{
				try
				{
					// Each entry is submitted separately, so a ServiceException on one is logged
					// and the rest still go out. A failed entry is not retried, and its handler
					// has already cleared its count.
					m_logic.submitData( (EsmData)itr.next() );
				}
				catch ( ServiceException se )
				{
					GlobalLog.lh( "Caught a service exception: " + se );
				}
			}

			GlobalLog.lh( "AggregationProcessor: Reporting done" );
		}
	}
}
