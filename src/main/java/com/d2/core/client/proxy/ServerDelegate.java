/*
 * Server-side hooks that BESL calls during startup. Every method is a no-op except getServer,
 * which builds a RequestPoolServer.
 */
package com.d2.core.client.proxy;

import com.d2.core.serv.thrserver.ConnThreadBase;
import com.d2.core.serv.thrserver.DefServer;
import com.d2.core.serv.thrserver.RequestPoolServer;
import com.d2.util.PropsFile;

public class ServerDelegate<T> {
    public void init(PropsFile servProps) {
    }

    public void postStart() {
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public T getServiceProvider() {
        return null;
    }

    public void releaseServiceProvider(T service) {
    }

    public void setConnection(ConnThreadBase conn) {
    }

    public DefServer getServer(String servicePrefix, PropsFile servProps) {
        return new RequestPoolServer(servicePrefix, servProps);
    }
}
