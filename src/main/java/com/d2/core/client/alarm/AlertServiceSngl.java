/*
 * Lazily builds one shared AlertServiceImpl wired to the AlertServiceWorker from RemotingUtil; the
 * synchronized static get stops concurrent first calls from building two.
 */
package com.d2.core.client.alarm;

import com.d2.core.client.remoting.RemotingUtil;

public class AlertServiceSngl {
	private static AlertServiceImpl instance;
    public synchronized static AlertServiceImpl get() {
        if (instance == null) {
        	AlertServiceWorker delegate = 
        		RemotingUtil.getService(AlertServiceWorker.class);
        	AlertServiceImpl safeCopy = new AlertServiceImpl();
        	safeCopy.setDelegate(delegate);
            instance = safeCopy;
        }
        return instance;
    }
}
