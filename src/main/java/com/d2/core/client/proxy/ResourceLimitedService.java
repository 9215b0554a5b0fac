package com.d2.core.client.proxy;

import com.d2.core.serv.thrserver.ResourceLimitCfg;

/**
 * Implemented by services who wish to manage their own resource
 * limits
 *
 */
public interface ResourceLimitedService {
    /**
     * Returns the resource limits the service manages for itself.
     */
    public ResourceLimitCfg getResourceLimitConfig();
}
