package com.d2.client.user.auth;

import com.d2.client.user.Account;
import com.d2.client.user.ScreenName;
import com.d2.client.user.UserException;
import com.d2.core.client.proxy.BeslService;
import com.d2.core.client.service.ServiceException;

/**
 * Remote service that signs accounts in.
 */
@BeslService(serviceType = "auth")
public interface AuthService {

    /**
     * The account when name and password match an active account, else null.
     */
    Account authAccount(ScreenName name, String password, String ip) throws UserException, ServiceException;
}
