package com.d2.core.serv.thrserver;

/**
 * Resource limits a service manages for itself.
 */
public class ResourceLimitCfg {
}
