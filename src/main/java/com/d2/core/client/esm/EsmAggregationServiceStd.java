/*
 * Client-side aggregation service that serializes each payload into a WPacket and sends it as a
 * SUBMIT_AGGREGATION_DATA request through the ReqProcessor taken from a ServiceCfg. The reply is
 * not read.
 */
package com.d2.core.client.esm;

import com.d2.core.client.service.ReqProcessor;
import com.d2.core.client.service.Request;
import com.d2.core.client.service.ServiceCfg;
import com.d2.core.client.service.ServiceException;
import com.d2.io.WPacket;

public class EsmAggregationServiceStd implements EsmAggregationService {

    private ReqProcessor m_reqProcessor;

    /**
     * Throws IllegalArgumentException when config is null or reports itself invalid, so
     * m_reqProcessor only ever comes from a config that passed isValid.
     */
    public EsmAggregationServiceStd(ServiceCfg config) {

        if (config == null)
            throw new
            IllegalArgumentException("config is null!");
        if (!config.isValid())
            throw new
            IllegalArgumentException("config is invalid!");
        m_reqProcessor = config.getReqProcessor();
    }

    @Override
    public void submitData(EsmAggregatable data)
            throws ServiceException {

        // Null payloads are rejected here rather than being written into the packet.
        if (data == null)
            throw new
            IllegalArgumentException("EsmAggregatbleData is null!");
        WPacket wp = new WPacket();
        wp.writeSerializable(data);
        Request request = new Request(
            EsmConstants.SUBMIT_AGGREGATION_DATA, wp);
        m_reqProcessor.process(request);
    }
}
