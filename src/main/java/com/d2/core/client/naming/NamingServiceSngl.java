/*
 * Hands out one NamingService built over the current environment props file.
 */
package com.d2.core.client.naming;

import com.d2.core.client.proxy.Util;
import com.d2.util.PropsFile;

public class NamingServiceSngl {
    private static NamingService instance;
    private static PropsFile instanceProps;

    /** The naming of proxy.Util.getEnvPropsOverride(), made again when that file changes. */
    public static synchronized NamingService get() {
        PropsFile p = Util.getEnvPropsOverride();
        // Compares the props file by reference, so only a different PropsFile object triggers a
        // rebuild.
        if (instance == null || instanceProps != p) {
            instance = new NamingService(p);
            instanceProps = p;
        }
        return instance;
    }
}
