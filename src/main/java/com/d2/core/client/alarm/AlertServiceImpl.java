/*
 * Forwards alert calls to an AlertServiceWorker delegate that must be set with setDelegate before
 * use. log and sendNocAlert catch every exception, including the ServiceException raised when no
 * delegate is set, and write it to the class log, while hello lets exceptions reach the caller.
 */
package com.d2.core.client.alarm;

import com.d2.core.client.service.HelloInfo;
import com.d2.core.client.service.ServiceException;
import com.d2.util.log.Alarm;
import com.d2.util.log.AlertType;
import com.d2.util.log.noc.NocAlert;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AlertServiceImpl implements AlertService {
	
	protected static Log log = LogFactory.getLog(AlertServiceImpl.class);

	private AlertServiceWorker delegate; 
	
	public void setDelegate(AlertServiceWorker delegate){
		this.delegate = delegate;
	}

	private AlertServiceWorker getDelegate() throws ServiceException {
		if(delegate==null) {
			throw new ServiceException(ServiceException.BAD_SERVICE_IMPLEMENTATION,
					getClass().getName() + " component has not been initialized properly");
		}
		return delegate;
	}
	
	public void hello(HelloInfo helloInfo) throws ServiceException{
		getDelegate().hello(helloInfo);
	}

	public void log(Alarm alarm) {
		try {
			// Marks NOISE alarms as unimportant in the per-thread flag that
			// ClientDelegate.isImportant reads and clears when it queues a request.
			ClientDelegate.setUnimportant(AlertType.NOISE.equals(alarm.getType()));
			getDelegate().log(alarm);
		}
		catch (Exception e) {
			p_handleException(e, alarm, null);
		}
	}

	public void sendNocAlert(NocAlert nocAlert) {
		try {
			getDelegate().sendNocAlert(nocAlert);
		}
		catch (Exception e) {
			p_handleException(e, null, nocAlert);
		}
	}

	private void p_handleException(Exception e, Alarm alarm, NocAlert nocAlert) {
		// A null alarm makes alarm.getType() throw NullPointerException, which arrives here with
		// both alarm and nocAlert null, so only these two lines are logged.
		if (e instanceof NullPointerException) {
			log.fatal("AlertService.p_process: NPE: ", e);
			log.trace(e);
		}

		// we might not have any place to report this (we're logger), but we'll do it anyway.
		if (nocAlert != null) {
			log.fatal("AlertService.p_process: Problem alerting: " + e +
				" noAlert = " + nocAlert, e);
		}

		if (alarm != null) {
			log.fatal("AlertService.p_process: Problem alerting: " + e +
				" alarm = " + alarm, e);
		}
	}
}
