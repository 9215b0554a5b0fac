package com.d2.core.serv.thrserver;

import com.d2.core.client.service.ServiceException;
import com.d2.io.RPacket;

import java.io.Serializable;

/**
 * Serves the requests of one type; the result goes back to a blocking caller.
 */
public interface ReqHandler {
    /**
     * A ServiceException goes back to a blocking caller with status 1.
     */
    Serializable process(RPacket rp, ConnThreadBase conn) throws ServiceException;
}
