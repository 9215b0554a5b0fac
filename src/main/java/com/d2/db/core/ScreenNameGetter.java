package com.d2.db.core;

import com.d2.client.user.ScreenName;
import com.d2.client.user.UserException;
import com.d2.client.user.UserId;
import com.d2.core.client.service.ServiceException;

/**
 * interface allowing access to ScreenNames for list processing
 */
public interface ScreenNameGetter
{

    /**
     * Returns the screen name for a single user id.
     */
    public abstract ScreenName getScreenName(UserId uid) throws UserException, ServiceException;

    /**
     * Batch form; takes an array of user ids and returns an array of screen names.
     */
    public abstract ScreenName[] getScreenNames(UserId[] uids) throws UserException, ServiceException;

} // end interface ScreenNameGetter
