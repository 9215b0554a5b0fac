/*
 * No-op aggregation service: submitData accepts any payload, including null, and discards it
 * without error.
 */
package com.d2.core.client.esm;

import com.d2.core.client.service.ServiceException;

/**
 * Dummy implementation for EsmAggregationService
 */
public class EsmAggregationServiceDummy implements EsmAggregationService {
    @Override
    public void submitData(EsmAggregatable data) throws ServiceException {
    }
}
