/*
 * AlertImpl that forwards alarms and NOC alerts to the shared AlertService from AlertServiceSngl;
 * flush and close are no-ops.
 */
package com.d2.core.client.alarm;

import com.d2.core.client.service.ServiceException;
import com.d2.util.log.Alarm;
import com.d2.util.log.AlertImpl;
import com.d2.util.log.GlobalLog;
import com.d2.util.log.noc.NocAlert;

public class LoggerAlertImpl implements AlertImpl {
	public LoggerAlertImpl() {
	}
	public void log(Alarm alarm) {
		AlertService service = AlertServiceSngl.get();
		if (service == null) {
			GlobalLog.lh("LoggerAlertImpl: service is null!");
		}
		else {
			Throwable t = alarm.getThrowable(); 
			if(t != null && t instanceof ServiceException) {
				ServiceException se = (ServiceException) t ;
				// When the ServiceException asks to omit its stack trace, the throwable is removed
				// from the alarm before it is sent.
				if (se.omitStackTrace()) {
					alarm.setThrowable(null);
				}
			}
			service.log(alarm);
		}
	}
	public void log(NocAlert nocAlert) {
		AlertService service = AlertServiceSngl.get();
		if (service == null) {
			GlobalLog.lh("LoggerAlertImpl: service is null!");
		}
		else {
			service.sendNocAlert(nocAlert);
		}
	}
	public void flush() {
		// do nothing. there is no buffering
	}
	public void close() {
		// intentionally left blank
	}
}
