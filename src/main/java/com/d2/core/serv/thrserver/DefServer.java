/*
 * Holds a server's request handlers by type and leaves starting and stopping to subclasses.
 */
package com.d2.core.serv.thrserver;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A server taking request handlers by request type.
 */
public abstract class DefServer {
    /**
     * Concurrent, since pool threads look up handlers; adding a second handler for a type replaces
     * the first.
     */
    private Map<Integer, ReqHandler> handlers = new ConcurrentHashMap<Integer, ReqHandler>();

    public void addHandler(int reqType, ReqHandler handler) {
        handlers.put(reqType, handler);
    }

    ReqHandler getHandler(int reqType) {
        return handlers.get(reqType);
    }

    public abstract void start() throws IOException;

    public abstract void stop();
}
