package com.d2.core.serv.thrserver;

import com.d2.util.PropsFile;

/**
 * Builds a service from the server props for MainUtil.doMain.
 */
public interface ServiceInitializer {
    ServiceConfig init(PropsFile servProps);

    /**
     * Called only once the server has started; an exception ends the process.
     */
    void postStart();
}
