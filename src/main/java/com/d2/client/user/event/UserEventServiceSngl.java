/*
 * Lazily makes one remote proxy for the user event service and returns it to every caller.
 */
package com.d2.client.user.event;

import com.d2.core.client.remoting.RemotingUtil;

/**
 * Global access to the user event service
 */
public class UserEventServiceSngl {
    private static UserEventService instance;

    /**
     * Synchronized so only one proxy is created even when threads race.
     */
    public static synchronized UserEventService get() {
        if (instance == null) {
            instance = RemotingUtil.getService(UserEventService.class);
        }
        return instance;
    }
}
