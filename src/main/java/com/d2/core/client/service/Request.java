package com.d2.core.client.service;

import com.d2.io.WPacket;

/**
 * A request to a service: its type travels as the packet's magic.
 */
public class Request {
    private WPacket packet;
    /**
     * 0 means the packet magic names the request in logs.
     */
    private int metricsType;
    private int timeout;
    /**
     * Default true: a reply timeout is logged as an error.
     */
    private boolean timeoutShouldAlert = true;
    /**
     * Default blocking: process waits for the reply and returns it.
     */
    private boolean blocking = true;
    private String serviceAddress;

    public Request(int type, WPacket wp) {
        // Sets the magic on the given packet itself, so one WPacket shared by two Requests keeps
        // the type of the later one.
        wp.setMagic(type);
        packet = wp;
    }

    public WPacket getPacket() {
        return packet;
    }

    public void setMetricsType(int metricsType) {
        this.metricsType = metricsType;
    }

    int getMetricsType() {
        return metricsType;
    }

    /** Milliseconds to wait for the reply; 0 or less uses the config's timeout. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    int getTimeout() {
        return timeout;
    }

    public void setTimeoutShouldAlert(boolean b) {
        timeoutShouldAlert = b;
    }

    boolean isTimeoutShouldAlert() {
        return timeoutShouldAlert;
    }

    public void setBlocking(boolean b) {
        blocking = b;
    }

    public boolean isBlocking() {
        return blocking;
    }

    /** host:port this request was last sent to, null before. */
    public String getServiceAddress() {
        return serviceAddress;
    }

    void setServiceAddress(String addr) {
        serviceAddress = addr;
    }
}
