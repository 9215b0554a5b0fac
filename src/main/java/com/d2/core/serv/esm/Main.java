/*
 * Starts the service by passing an Initializer to the shared server start-up routine.
 */
package com.d2.core.serv.esm;

import com.d2.core.serv.thrserver.MainUtil;

public class Main
{
	/**
	 * Entry point
	 */
	public static void main( String args[] )
	{
		MainUtil.doMain( new Initializer() );
	}
}
