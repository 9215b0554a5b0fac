package com.d2.core.client.service;

import com.d2.util.Props;
import com.d2.util.StringUtils;
import com.d2.util.log.AlertImpl;
import com.d2.util.log.GlobalLog;

/**
 * Client bootstrap: hands alarms and NOC alerts to the AlertImpl named by env prop log.alertImpl.
 */
public class ServiceInit {
    private static final ServiceInit instance = new ServiceInit();
    private boolean done;

    public static ServiceInit instance() {
        return instance;
    }

    /** Unset log.alertImpl leaves alarms only logged; a class that cannot be made is logged. */
    public synchronized void init() {
        String cls = Props.instance().getEnvProps().get("log.alertImpl");
        AlertImpl impl = null;
        if (!StringUtils.isEmpty(cls)) {
            try {
                // Needs a public no-arg constructor; a class that does not implement AlertImpl
                // fails the cast and is logged like any other failure.
                impl = (AlertImpl) Class.forName(cls).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                GlobalLog.lh("ServiceInit: cannot make log.alertImpl " + cls + ": " + e);
            }
        }
        // Set even to null, so calling init again replaces whatever impl was set before.
        GlobalLog.setAlertImpl(impl);
        // Set even when the class could not be made, so initOnceOnly will not retry it.
        done = true;
    }

    public synchronized void initOnceOnly() {
        if (!done) {
            init();
        }
    }
}
