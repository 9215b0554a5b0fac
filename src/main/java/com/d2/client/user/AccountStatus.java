package com.d2.client.user;

/**
 * State of an account.
 */
public enum AccountStatus {
    /**
     * AccountDelta reports any change between these values.
     */
    ACTIVE, DISABLED, DELETED
}
