/*
 * Immutable record of one event on a user's account: the user, the event's type and subtype, and
 * its time, as returned by UserEventService.getEvents.
 */
package com.d2.client.user.event;

import com.d2.client.user.UserId;

import java.io.Serializable;

/**
 * Something that happened to a user's account, and when.
 */
public class UserEvent implements Serializable {
    private final UserId userId;
    private final UserEventType eventType;
    private final UserEventSubType eventSubType;
    private final long time;

    /**
     * No argument is checked, so any of them may be null.
     */
    public UserEvent(UserId userId, UserEventType eventType, UserEventSubType eventSubType, long time) {
        this.userId = userId;
        this.eventType = eventType;
        this.eventSubType = eventSubType;
        this.time = time;
    }

    public UserId getUserId() {
        return userId;
    }

    public UserEventType getEventType() {
        return eventType;
    }

    public UserEventSubType getEventSubType() {
        return eventSubType;
    }

    /**
     * The raw long as given to the constructor.
     */
    public long getTime() {
        return time;
    }
}
