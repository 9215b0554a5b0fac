/*
 * Builds a config for one named service instance from the shared naming service, with a timeout
 * read per service type from the env props.
 */
package com.d2.core.client.service;

import com.d2.core.client.naming.NamingServiceSngl;
import com.d2.util.Props;

public class ServiceCfgNamingFactory {
    /** The timeout comes from env prop "type.timeout", default 30000 ms. */
    public static ServiceCfgNaming getDefaultServiceCfgNaming(String type, String name) {
        ServiceCfgNaming cfg = new ServiceCfgNaming(NamingServiceSngl.get(), new ServiceRequest(type, name));
        cfg.setTimeout(Props.instance().getEnvProps().getInt(type + ".timeout", 30000));
        return cfg;
    }
}
