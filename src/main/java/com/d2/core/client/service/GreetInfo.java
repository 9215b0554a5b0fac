package com.d2.core.client.service;

/**
 * Supplies the hello sent first on a new connection.
 */
public interface GreetInfo {
    Request getInitHello();

    /**
     * Used on every connect of a ReqProcessor after its first greeted one.
     */
    Request getReconHello();
}
