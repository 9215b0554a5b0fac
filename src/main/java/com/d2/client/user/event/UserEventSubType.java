package com.d2.client.user.event;

/**
 * Detail of a user event within its type.
 */
public enum UserEventSubType {
    /**
     * The only subtype; a UserEvent carries it with its type.
     */
    ACCOUNT_INFO_REMOVAL_DISABLE
}
