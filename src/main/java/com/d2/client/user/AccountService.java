package com.d2.client.user;

import com.d2.core.client.proxy.BeslService;
import com.d2.core.client.service.ServiceException;

/**
 * Remote service that stores and looks up accounts.
 */
@BeslService(serviceType = "account")
public interface AccountService {

    /**
     * Every method here may throw ServiceException when the remote call or the server fails.
     */
    Account getAccount(UserId id) throws ServiceException;

    /** Every account with this address, in the order they were added. */
    Account[] getAccountsByEmail(EmailAddress email) throws ServiceException;

    /** At most max accounts with this address. */
    Account[] getAccountsByEmail(EmailAddress email, int max) throws ServiceException;

    /** The accounts with this address from the 1-based position start on. */
    Account[] recoverAccountsByEmail(EmailAddress email, int start) throws ServiceException;

    /**
     * Stores a copy of template under a new id and the first free name prefix + n + suffix in ns,
     * active, and returns it.
     */
    Account addAutoAccount(NameSpaceId ns, Account template, String prefix, String suffix) throws ServiceException;

    /** Stores account's fields under its id. */
    void updateAccount(Account account) throws ServiceException;

    void updateMasterAccountVerifiedCountry(Account account) throws ServiceException;

    /** Sets a new password when oldPassword is the current one. */
    void changePassword(UserId id, String oldPassword, String newPassword) throws ServiceException;

    /**
     * Unlike removeAccountDetails, this and the next two take reason and comment but are not said
     * to record a user event.
     */
    void deleteAccount(UserId id, AccountStatusReasonCode reason, String comment) throws ServiceException;

    void disableAccount(UserId id, AccountStatusReasonCode reason, String comment) throws ServiceException;

    void activateAccount(UserId id, AccountStatusReasonCode reason, String comment) throws ServiceException;

    /** Disables the account with reason and records a user event for it. */
    Account removeAccountDetails(UserId id, String comment, AccountStatusReasonCode reason) throws ServiceException;

    Account recoverPassword(UserId id) throws ServiceException;

    void renameAccount(UserId id, ScreenName name) throws ServiceException;

    ScreenName getScreenName(UserId id) throws ServiceException;

    /** The names of ids, in the same order. */
    ScreenName[] getScreenNames(UserId[] ids) throws ServiceException;

    /**
     * Single lookups; use getUserIds or getScreenNames to map many names or ids in one call, with
     * results in input order.
     */
    UserId getUserId(ScreenName name) throws ServiceException;

    /** The ids of names, in the same order. */
    UserId[] getUserIds(ScreenName[] names) throws ServiceException;
}
