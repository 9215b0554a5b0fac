/*
 * Immutable screen name tied to a name space; equality needs both the same name space and the same
 * string.
 */
package com.d2.client.user;

import java.io.Serializable;

/**
 * Name an account signs in with, unique within its name space.
 */
public class ScreenName implements Serializable {
    private final NameSpaceId nameSpaceId;
    private final String name;

    public ScreenName(NameSpaceId nameSpaceId, String name) {
        this.nameSpaceId = nameSpaceId;
        this.name = name;
    }

    public NameSpaceId getNameSpaceId() {
        return nameSpaceId;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        if (!(o instanceof ScreenName)) {
            return false;
        }
        ScreenName s = (ScreenName) o;
        // Name spaces are enums, so == compares them; a null name throws NullPointerException
        // here.
        return nameSpaceId == s.nameSpaceId && name.equals(s.name);
    }

    /**
     * Hashes the name only, which stays consistent with equals since equal objects share the name.
     */
    public int hashCode() {
        return name.hashCode();
    }

    /**
     * Bare name, so Account.toString shows just the name.
     */
    public String toString() {
        return name;
    }
}
