package com.d2.core.client.service;

/**
 * Where and how requests of one service are sent.
 */
public interface ServiceCfg {
    /**
     * ServiceCfgNaming answers false when the request has no type or naming has no address for it.
     */
    boolean isValid();

    ReqProcessor getReqProcessor();
}
