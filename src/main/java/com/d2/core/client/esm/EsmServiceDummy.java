package com.d2.core.client.esm;

import com.d2.core.client.service.ServiceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dummy implementation of EsmService.
 * Use this implementation when configuration indicates that service
 * should not submit information to the service.
 */
public class EsmServiceDummy implements EsmService {

    /**
     * Only the construction and submissions are logged; other calls do nothing.
     */
    private static Log m_log = LogFactory.getLog(EsmServiceDummy.class);

    public EsmServiceDummy() {
        m_log.info("EsmServiceDummy: instantiating");
    }

    /**
     * Always returns null, so callers must handle a missing id.
     */
    @Override
    public EsmDataId submitData(EsmData esmData) throws ServiceException {

        m_log.info("EsmServiceDummy.submitData: " + esmData);
        return null;
    }

    /**
     * Always null; nothing is ever stored.
     */
    @Override
    public EsmData getData(EsmDataId esmDataId) throws ServiceException {

        return null;
    }

    @Override
    public void removeKey(EsmKey key) throws ServiceException {
    }

}
