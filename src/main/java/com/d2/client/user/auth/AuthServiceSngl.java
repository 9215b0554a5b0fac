/*
 * Lazily makes one remote proxy for the auth service and hands the same one to every caller.
 */
package com.d2.client.user.auth;

import com.d2.core.client.remoting.RemotingUtil;

/**
 * Global access to the auth service
 */
public class AuthServiceSngl {
    private static AuthService instance;

    /**
     * Synchronized so threads racing on the first call still create only one proxy.
     */
    public static synchronized AuthService get() {
        if (instance == null) {
            instance = RemotingUtil.getService(AuthService.class);
        }
        return instance;
    }
}
