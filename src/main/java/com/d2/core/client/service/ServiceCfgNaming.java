package com.d2.core.client.service;

import com.d2.core.client.naming.NamingService;

import java.util.List;

/**
 * A service config whose address comes from naming; it keeps one ReqProcessor, made on first use.
 */
public class ServiceCfgNaming implements ServiceCfg {
    private NamingService naming;
    private ServiceRequest request;
    /**
     * Milliseconds; the factory reads the same 30000 default from props.
     */
    private int timeout = 30000;
    private TransProfileContainer transContainer;
    private ReqProcessor reqProcessor;

    public ServiceCfgNaming(NamingService naming, ServiceRequest request) {
        this.naming = naming;
        this.request = request;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    int getTimeout() {
        return timeout;
    }

    public void setTransProfileContainer(TransProfileContainer c) {
        transContainer = c;
    }

    TransProfileContainer getTransProfileContainer() {
        return transContainer;
    }

    public boolean isValid() {
        // Naming is asked on every call, so the answer follows the current address list; a request
        // without a type is never valid.
        return request.getType() != null && !naming.getAddresses(request).isEmpty();
    }

    /**
     * Synchronized so that concurrent first calls share one ReqProcessor instead of each making
     * its own.
     */
    public synchronized ReqProcessor getReqProcessor() {
        if (reqProcessor == null) {
            reqProcessor = new ReqProcessor(this);
        }
        return reqProcessor;
    }

    /** host:port of an instance for the request, picked at random among several; null if none. */
    String getAddress() {
        List<String> addrs = naming.getAddresses(request);
        // Math.random() is in [0,1), so the index is 0..size-1: with 3 addresses, 0.7 picks index
        // 2.
        return addrs.isEmpty() ? null : addrs.get((int) (Math.random() * addrs.size()));
    }

    public String toString() {
        return request.toString();
    }
}
