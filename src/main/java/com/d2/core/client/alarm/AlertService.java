package com.d2.core.client.alarm;

import com.d2.core.client.service.HelloInfo;
import com.d2.core.client.service.ServiceException;
import com.d2.util.log.Alarm;
import com.d2.util.log.noc.NocAlert;

/**
 * Adds no methods to AlertServiceWorker; it restates the worker contract so callers can depend on
 * the service type.
 */
public interface AlertService extends AlertServiceWorker {

	/**
	 * Main method used for (asynchronous) logging.
	 */
	public void log(Alarm alarm);

	/**
	 * Interface for NOC Alert processing.  This method uses the remoting
	 * queueing system.
	 */
	public void sendNocAlert(NocAlert nocAlert);

	/**
	 * the first transaction sent to the server after connection 
	 */
	public void hello(HelloInfo info) throws ServiceException;
}
