/*
 * Synchronous EsmService that talks to the ESM server. Each call rejects null input, serializes
 * its argument into a WPacket, wraps it in a Request with the matching EsmConstants code, and
 * sends it through the ReqProcessor from the config. submitData and getData read one serialized
 * object from the reply and cast it; removeKey ignores the reply.
 */
package com.d2.core.client.esm;

import com.d2.core.client.service.ReqProcessor;
import com.d2.core.client.service.Request;
import com.d2.core.client.service.ServiceCfg;
import com.d2.core.client.service.ServiceException;
import com.d2.io.RPacket;
import com.d2.io.WPacket;

public class EsmServiceStd implements EsmService {

    private ReqProcessor m_reqProcessor;

    /**
     * Throws IllegalArgumentException for a null or invalid config, so every request goes through
     * a processor from a validated config.
     */
    public EsmServiceStd(ServiceCfg config) {

        if (config == null)
            throw new
            IllegalArgumentException("config is null!");
        if (!config.isValid())
            throw new
            IllegalArgumentException("config is invalid!");
        m_reqProcessor = config.getReqProcessor();
    }

    @Override
    public EsmDataId submitData(EsmData esmData)
            throws ServiceException {

        if (esmData == null)
            throw new
            IllegalArgumentException("EsmData is null!");
        WPacket wp = new WPacket();
        wp.writeSerializable(esmData);
        Request request = new Request(EsmConstants.SUBMIT_DATA, wp);
        RPacket rp = m_reqProcessor.process(request);
        // The reply must hold a serialized EsmDataId; any other type fails here with
        // ClassCastException.
        return (EsmDataId) rp.readSerializable();
    }

    @Override
    public EsmData getData(EsmDataId esmDataId)
            throws ServiceException {

        if (esmDataId == null)
            throw new
            IllegalArgumentException("EsmDataId is null");
        WPacket wp = new WPacket();
        wp.writeSerializable(esmDataId);
        Request request = new Request(EsmConstants.GET_DATA, wp);
        RPacket rp = m_reqProcessor.process(request);
        // The reply is cast to EsmData, so the server must answer GET_DATA with an EsmData object.
        return (EsmData) rp.readSerializable();
    }

    @Override
    public void removeKey(EsmKey key)
            throws ServiceException {

        if (key == null)
            throw new
            IllegalArgumentException("EsmKey is null!");
        WPacket wp = new WPacket();
        wp.writeSerializable(key);
        Request request = new Request(EsmConstants.DELETE_KEY, wp);
        // DELETE_KEY returns nothing useful to the caller, so the reply packet is dropped.
        m_reqProcessor.process(request);
    }
}
