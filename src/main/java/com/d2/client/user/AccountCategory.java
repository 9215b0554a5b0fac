package com.d2.client.user;

/**
 * Kind of account.
 */
public enum AccountCategory {
    /**
     * The only category; AccountUtil gives it 12-character screen names.
     */
    MAIN
}
