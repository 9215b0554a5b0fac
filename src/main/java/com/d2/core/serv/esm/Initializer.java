/*
 * Builds the service at start-up. It creates the request server and configuration, picks the Logic
 * implementation, and wires one request handler that serves both direct submissions and
 * aggregation traffic. The returned ServiceConfig hands the server to the framework, and postStart
 * has no work.
 */
package com.d2.core.serv.esm;

import com.d2.core.client.esm.EsmConstants;
import com.d2.core.serv.thrserver.RequestPoolServer;
import com.d2.core.serv.thrserver.ServiceConfig;
import com.d2.core.serv.thrserver.ServiceInitializer;
import com.d2.util.PropsFile;
import com.d2.util.log.GlobalLog;

public class Initializer implements ServiceInitializer
{
	public Initializer()
	{
	}

	/**
	 * @see com.d2.core.serv.thrserver.ServiceInitializer#init(com.d2.util.PropsFile)
	 */
	public ServiceConfig init( PropsFile servProps )
	{
		RequestPoolServer server = new RequestPoolServer( "esm", servProps );
		Config cfg = new Config( servProps );
		ServiceConfig serviceConfig = new ServiceConfig( servProps, "esm", server );

		GlobalLog.lh( "CONFIG=" + cfg );

		Logic logic;
		// With database writes disabled, LogicDummy accepts every call and stores nothing, and
		// LogicStd's database set-up is skipped.
		if ( cfg.areDbWritesEnabled() )
		{
			logic = new LogicStd( cfg );
		}
		else
		{
			logic = new LogicDummy();
		}
		EsmRequestHandler handler = new EsmRequestHandler( new EsmServiceAdapter( logic ), new AggregationProcessor( logic ) );
		// Registers the same handler for every request type code from SUBMIT_DATA through
		// SUBMIT_AGGREGATION_DATA inclusive. Those constants must therefore stay contiguous and in
		// that order.
		for ( int type = EsmConstants.SUBMIT_DATA; type <= EsmConstants.SUBMIT_AGGREGATION_DATA; type++ )
			server.addHandler( type, handler );

		return serviceConfig;
	}

	/**
	 * @see com.d2.core.serv.thrserver.ServiceInitializer#postStart()
	 */
	public void postStart()
	{
		// Nothing to do
	}

}
