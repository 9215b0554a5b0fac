package com.d2.client.user;

import java.io.Serializable;

/**
 * Identity document number of the account holder.
 */
public class AccountSID implements Serializable {
    /**
     * Kept as given, null included; with no equals, two objects compare by identity.
     */
    private final String sid;

    public AccountSID(String sid) {
        this.sid = sid;
    }
}
