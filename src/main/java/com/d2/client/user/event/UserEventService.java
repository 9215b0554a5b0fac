package com.d2.client.user.event;

import com.d2.client.user.UserId;
import com.d2.core.client.proxy.BeslService;
import com.d2.core.client.service.ServiceException;

import java.sql.Date;

/**
 * Remote service that keeps the events of each user.
 */
@BeslService(serviceType = "userevent")
public interface UserEventService {

    /**
     * The user's events of this type from from to to, both inclusive.
     */
    UserEvent[] getEvents(UserId id, Date from, Date to, UserEventType type) throws ServiceException;
}
