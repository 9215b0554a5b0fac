package com.d2.core.serv.thrserver;

import com.d2.core.client.service.ServiceInit;
import com.d2.util.Props;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts a service and returns; the server's accept thread keeps the process alive.
 */
public class MainUtil {
    private static final Log log = LogFactory.getLog(MainUtil.class);

    /** A failed start is logged and ends the process with status 1. */
    public static void doMain(ServiceInitializer init) {
        try {
            // Runs first, so alarms raised while the service is built already go to the configured
            // AlertImpl.
            ServiceInit.instance().initOnceOnly();
            ServiceConfig cfg = init.init(Props.instance().getServProps());
            cfg.getServer().start();
            // Runs only after the server is listening; a failure here also ends the process.
            init.postStart();
        } catch (Throwable t) {
            log.fatal("service start failed", t);
            System.exit(1);
        }
    }
}
