package com.d2.client.user;

import com.d2.core.client.remoting.RemotingUtil;

/**
 * Global access to the account service
 */
public class AccountServiceSngl {
    private static AccountService instance;

    public static synchronized void set(AccountService service) {
        instance = service;
    }

    /**
     * Created lazily on first get unless set beforehand.
     */
    public static synchronized AccountService get() {
        if (instance == null) {
            instance = RemotingUtil.getService(AccountService.class);
        }
        return instance;
    }
}
