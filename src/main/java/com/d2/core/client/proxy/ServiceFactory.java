/*
 * Hands out Service instances and takes them back through close.
 */
package com.d2.core.client.proxy;

public interface ServiceFactory {
    Service getService();
    void close(Service service);
}
