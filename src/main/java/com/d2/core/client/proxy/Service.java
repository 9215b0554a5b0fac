package com.d2.core.client.proxy;

import java.io.Serializable;

/**
 * Marker interface for a service provider.
 *
 */
public interface Service extends Serializable {
}
