/*
 * Value type for an e-mail address; two instances are equal when their address strings are equal.
 */
package com.d2.client.user;

import java.io.Serializable;

/**
 * E-mail address of an account.
 */
public class EmailAddress implements Serializable {
    private final String address;

    public EmailAddress(String address) {
        this.address = address;
    }

    /**
     * A null address makes equals and hashCode throw NullPointerException.
     */
    public boolean equals(Object o) {
        return o instanceof EmailAddress && address.equals(((EmailAddress) o).address);
    }

    public int hashCode() {
        return address.hashCode();
    }
}
