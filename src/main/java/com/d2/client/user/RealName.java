/*
 * Holds a name together with its name space; with no equals, two instances are equal only when
 * identical.
 */
package com.d2.client.user;

import java.io.Serializable;

/**
 * Real name of the account holder.
 */
public class RealName implements Serializable {
    private final NameSpaceId nameSpaceId;
    private final String name;

    public RealName(NameSpaceId nameSpaceId, String name) {
        this.nameSpaceId = nameSpaceId;
        this.name = name;
    }
}
