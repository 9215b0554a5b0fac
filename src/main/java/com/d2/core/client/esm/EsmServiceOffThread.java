/*
 * Asynchronous front for another EsmService that supports only submitData. Each call puts the
 * EsmData on a queue thread, created on first use, and returns null at once; the thread's listener
 * forwards items to the wrapped service. When more than QUEUE_LIMIT items are waiting, new data is
 * dropped and logged. getData and removeKey always throw UnsupportedOperationException.
 */
package com.d2.core.client.esm;

import com.d2.core.client.service.ServiceException;
import com.d2.util.Refresher;
import com.d2.util.collection.QueueListener;
import com.d2.util.collection.QueueThread;
import com.d2.util.log.GA;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An Esm service implementation that places the request into a queue
 * immediately after receving the <code>submitData()</code> and does real work
 * in a separate thread. Only submitting data is supported.
 */
public class EsmServiceOffThread implements EsmService {
    private Refresher m_refresher = new Refresher(60 * 1000);
    private EsmService m_service;
    private QueueThread m_queue;

    private static final int QUEUE_LIMIT = 1000;
    private static Log m_log = LogFactory.getLog(EsmServiceOffThread.class);

    public EsmServiceOffThread(EsmService service) {
        if (service == null) {
            throw new IllegalArgumentException("service is null!");
        }
        m_service = service;
    }

    /**
     * Synchronized so that concurrent first submits create only one QueueThread; after that, every
     * call returns at the null check.
     */
    private synchronized void p_init() {
        if (m_queue != null) {
            return;
        }
        m_queue = new QueueThread(
            new QueueListener() {
                @Override
                public void process(Object obj) {
                    // Only submitData adds to this queue, and it adds only EsmData values, so this
                    // cast holds.
                    p_process((EsmData) obj);
                }
            }, "EsmQueueThread");
    }

    /**
     * Runs on the queue thread, and the id returned by the wrapped service is discarded. A
     * ServiceException is logged briefly; any other exception is logged and handed to GA.lab, so
     * process() returns normally for every item.
     */
    private void p_process(EsmData esmData) {
        try {
            m_service.submitData(esmData);
        } catch (ServiceException se) {
            m_log.info("Caught service exception submitting: " +
                esmData + " exc=" + se);
        } catch (Exception e) {
            m_log.info("Submitting: " + esmData);
            GA.lab("Unexpected exception: " + e, e);
        }
    }

    @Override
    public EsmDataId submitData(EsmData esmData) throws ServiceException {
        p_init();
        // The test is strictly greater-than. With QUEUE_LIMIT at 1000, the queue can reach 1001
        // items before drops begin. A dropped item is always written to the log, but GA.lan is
        // called only when m_refresher.shouldRefresh() is true.
        if (m_queue.size() > QUEUE_LIMIT) {
            String msg = "EsmService: queue size exceeded," +
                "  dropping esm object: " + esmData;
            m_log.info(msg);
            if (m_refresher.shouldRefresh()) {
                GA.lan(msg);
            }
        } else {
            m_queue.add(esmData);
        }
        // The real id is produced later on the queue thread, so callers always receive null and
        // cannot use it with getData.
        return null;
    }

    @Override
    public EsmData getData(EsmDataId esmDataId)
        throws ServiceException {

        // Reads and deletes need a reply on the calling thread, which this queued design cannot
        // give, so both operations throw.
        throw new UnsupportedOperationException("Only use this class in prod");
    }

    @Override
    public void removeKey(EsmKey key)
        throws ServiceException {

        throw new UnsupportedOperationException("Only use this class in prod");
    }
}
