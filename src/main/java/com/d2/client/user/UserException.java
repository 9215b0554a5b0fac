/*
 * Service exception that wraps another ServiceException with extra information.
 */
package com.d2.client.user;

import com.d2.core.client.service.ServiceException;

/**
 * User service exception
 */
public class UserException extends ServiceException {

    public UserException(ServiceException e, String info) {
        super(e, info);
    }
}
