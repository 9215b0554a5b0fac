package com.d2.client.user;

/**
 * Why an account's status was set.
 */
public enum AccountStatusReasonCode {
    /**
     * Passed with status changes through AccountService; AccountDelta reports a change.
     */
    NONE, PARENTS_REQUEST
}
