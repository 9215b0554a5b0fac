/*
 * Wraps another aggregation service so that callers return at once. submitData puts each payload
 * on a queue thread, which is created on the first call and whose listener forwards items to the
 * wrapped service. When more than QUEUE_LIMIT items are waiting, the payload is dropped and
 * logged, and GA.lan is called only when m_refresher.shouldRefresh() allows it. Failures from the
 * wrapped service are logged on the queue thread and never reach the caller.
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
 * An Esmaggregation service implementation that places the request into a queue
 * immediately after receving the <code>submitData()</code> and does real work
 * in a separate thread.
 */
public class EsmAggregationServiceOffThread implements EsmAggregationService {
    private Refresher m_refresher = new Refresher(60 * 1000);
    private EsmAggregationService m_service;
    private QueueThread m_queue;

    private static final int QUEUE_LIMIT = 1000;
    private static Log m_log =
        LogFactory.getLog(EsmAggregationServiceOffThread.class);

    public EsmAggregationServiceOffThread(
        EsmAggregationService service) {

        if (service == null) {
            throw new IllegalArgumentException("service is null!");
        }
        m_service = service;
    }

    /**
     * Synchronized so that concurrent first calls create only one QueueThread; every later call
     * returns at the null check.
     */
    private synchronized void p_init() {
        if (m_queue != null) {
            return;
        }
        m_queue = new QueueThread(
            new QueueListener() {
                @Override
                public void process(Object obj) {
                    // Only submitData adds to this queue, and it adds only EsmAggregatable values,
                    // so this cast holds.
                    p_process((EsmAggregatable) obj);
                }
            }, "EsmAggregatableQueueThread");
    }

    /**
     * Runs on the queue thread. A ServiceException is logged briefly; any other exception is
     * logged and handed with its message to GA.lab. Either way, process() returns normally for
     * every item.
     */
    private void p_process(EsmAggregatable data) {
        try {
            m_service.submitData(data);
        } catch (ServiceException se) {
            m_log.info("Caught service exception submitting: " +
                data + " exc=" + se);
        } catch (Exception e) {
            m_log.info("Submitting: " + data);
            GA.lab("Unexpected exception: " + e, e);
        }
    }

    @Override
    public void submitData(EsmAggregatable data) throws ServiceException {
        // Must run before m_queue is used, because the queue does not exist until the first
        // submit.
        p_init();
        // The test is strictly greater-than. With QUEUE_LIMIT at 1000, adds continue while the
        // size is 1000 or less, so the queue can reach 1001 before drops start.
        if (m_queue.size() > QUEUE_LIMIT) {
            String msg = "EsmAggregationService: queue size exceeded," +
                "  dropping esm object: " + data;
            m_log.info(msg);
            if (m_refresher.shouldRefresh()) {
                GA.lan(msg);
            }
        } else {
            m_queue.add(data);
        }
    }
}
