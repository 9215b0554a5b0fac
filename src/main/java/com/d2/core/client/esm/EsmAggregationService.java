package com.d2.core.client.esm;

import com.d2.core.client.service.ServiceException;

/**
 * Implementations may send, queue or drop the data.
 */
public interface EsmAggregationService {
    /**
     * Submit data to the service.
     */
    public void submitData(EsmAggregatable data) throws ServiceException;
}
