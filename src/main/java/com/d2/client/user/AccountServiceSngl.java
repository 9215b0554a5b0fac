package com.d2.client.user;

import com.d2.core.client.remoting.RemotingUtil;

/**
 * Global access to the account service
 */
public class AccountServiceSngl {
    /**
     * Guarded by the class lock of get, so only one service is made and then shared.
     */
    private static AccountService instance;

    /**
     * Created lazily on first get.
     */
    public static synchronized AccountService get() {
        if (instance == null) {
            instance = RemotingUtil.getService(AccountService.class);
        }
        return instance;
    }
}
