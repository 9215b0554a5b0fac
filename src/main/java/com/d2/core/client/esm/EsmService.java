package com.d2.core.client.esm;

import com.d2.core.client.service.ServiceException;

/**
 * ESM Service.
 */
public interface EsmService {

    /**
     * Submit data to the service
     * @return Instance of EsmDataId
     */
    public EsmDataId submitData(EsmData esmData)
            throws ServiceException;

    /**
     * Retrieve data from the service.
     * @param esmDataId EsmDataId returned by submitData()
     * @return EsmData
     */
    public EsmData getData(EsmDataId esmDataId)
            throws ServiceException;

    /**
     * Removes all values associated with specified EsmKey
     * @param key EsmKey
     * @throws ServiceException
     */
    public void removeKey(EsmKey key)
            throws ServiceException;

}
