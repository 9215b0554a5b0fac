package com.d2.client.user;

import java.io.Serializable;

/**
 * Id of an account, assigned by the account service.
 */
public class UserId implements Serializable {
    /** Id of an account not yet stored. */
    public static final UserId UNKNOWN = new UserId(0);

    /**
     * UNKNOWN is id 0, so an id of 0 equals UNKNOWN.
     */
    private final long id;

    public UserId(long id) {
        this.id = id;
    }

    public boolean equals(Object o) {
        return o instanceof UserId && ((UserId) o).id == id;
    }

    public int hashCode() {
        return Long.hashCode(id);
    }

    public String toString() {
        // Plain number, as shown in Account.toString.
        return String.valueOf(id);
    }
}
