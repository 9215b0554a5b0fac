/*
 * Pairs a service's props with the server that MainUtil.doMain starts.
 */
package com.d2.core.serv.thrserver;

import com.d2.util.PropsFile;

/**
 * A service's server under its props prefix.
 */
public class ServiceConfig extends ConfigBase {
    private DefServer server;

    public ServiceConfig(PropsFile props, String prefix, DefServer server) {
        super(props);
        this.server = server;
    }

    public DefServer getServer() {
        return server;
    }
}
