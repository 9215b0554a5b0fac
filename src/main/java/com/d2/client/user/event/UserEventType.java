package com.d2.client.user.event;

/**
 * Kind of user event.
 */
public enum UserEventType {
    /**
     * The only type, used as the filter of UserEventService.getEvents.
     */
    ACCOUNT_INFO
}
