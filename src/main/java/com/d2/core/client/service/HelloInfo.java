/*
 * Serializable note of the client host and whether this is a reconnect, sent when a client
 * connects.
 */
package com.d2.core.client.service;

import java.io.Serializable;

/**
 * What a client tells a server when it connects.
 */
public class HelloInfo implements Serializable {
    private String clientHost;
    private boolean reconnect;

    public HelloInfo(String clientHost, boolean reconnect) {
        this.clientHost = clientHost;
        this.reconnect = reconnect;
    }

    /**
     * Used only for logging; shows both fields.
     */
    public String toString() {
        return "HelloInfo[client=" + clientHost + ",reconnect=" + reconnect + "]";
    }
}
