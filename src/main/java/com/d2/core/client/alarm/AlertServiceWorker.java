package com.d2.core.client.alarm;

import com.d2.core.client.proxy.BeslService;
import com.d2.core.client.proxy.Transaction;
import com.d2.core.client.service.HelloInfo;
import com.d2.core.client.service.ServiceException;
import com.d2.util.log.Alarm;
import com.d2.util.log.noc.NocAlert;

/**
 * The annotations name the remote service and transaction for each method; isUsingQueue marks log
 * and sendNocAlert as queued, fire-and-forget calls.
 */
@BeslService(serviceType = "alarm")
public interface AlertServiceWorker {

	/**
	 * Main method used for (asynchronous) logging.
	 */
	@Transaction(name = "REPORT", isUsingQueue = true)
	public void log(Alarm alarm);

	/**
	 * Interface for NOC Alert processing.  This method uses the remoting
	 * queueing system.
	 */
	@Transaction(name = "NOC_ALERT", isUsingQueue=true)
	public void sendNocAlert(NocAlert nocAlert);

	/**
	 * the first transaction sent to the server after connection
	 */
	@Transaction(name = "HELLO")
	public void hello(HelloInfo info) throws ServiceException;


}
