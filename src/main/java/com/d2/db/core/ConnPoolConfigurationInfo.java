package com.d2.db.core;

/**
 * Passed into pools so they may know how the pools were configured.
 *
 */
public interface ConnPoolConfigurationInfo {
    /**
     * @return the number of connections allowed in the pool
     */
    int getMaxPoolSize();

}
