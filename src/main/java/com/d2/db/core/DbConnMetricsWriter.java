/*
 * Keeps a process-wide list of DbConnMetricsTracker instances. A single background thread reports
 * them to the Esm service. That thread is started on the first register() call, under the same
 * lock that guards the list. Every five minutes it copies the list and builds a key "dbconn",
 * process id, db key for each tracker. It then submits each drained blockage event plus two
 * wait-count values. Submission failures are logged per item, and any other failure ends only the
 * current pass.
 */
package com.d2.db.core;

import com.d2.core.client.CompoundKey;
import com.d2.core.client.esm.Category;
import com.d2.core.client.esm.EsmData;
import com.d2.core.client.esm.EsmKey;
import com.d2.core.client.esm.EsmServiceSngl;
import com.d2.core.client.esm.EsmValue;
import com.d2.core.client.esm.ProcessId;
import com.d2.core.client.service.ServiceException;
import com.d2.util.Utility;
import com.d2.util.log.GA;
import com.d2.util.thread.DiePoolThread;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbConnMetricsWriter
{
    protected static final Log LOG = LogFactory.getLog(DbConnMetricsWriter.class);
    private WriterThread m_thread;
    protected List<DbConnMetricsTracker> m_trackers = new ArrayList<DbConnMetricsTracker>();
    /**
     * Created eagerly when the class loads; instance() returns this one object.
     */
    private static DbConnMetricsWriter m_instance = new DbConnMetricsWriter();


    public static DbConnMetricsWriter instance()
    {
        return m_instance;
    }


    public void register(DbConnMetricsTracker tracker)
    {
        if (tracker == null)
        {
            throw new IllegalArgumentException("tracker is null!");
        }

        if (!tracker.isValid())
        {
            LOG.error("DbConnMetricsWriter: Not registring tracker " +
                      " because it's invalid: " + tracker.getDbKey());
        }

        // Holding the list lock makes the null check and start atomic, so at most one writer
        // thread is started.
        synchronized(m_trackers)
        {
            if (m_thread == null)
            {
                m_thread = new WriterThread();
                m_thread.start();
            }

            m_trackers.add(tracker);
        }
    }


    private class WriterThread extends DiePoolThread
    {
        /**
         * 300000 ms, which is five minutes.
         */
        private static final int WAIT_INTERVAL = 300000;

        public WriterThread()
        {
            setName("DbConnMetricsWriterThread:" + getName());
        }


        public void run()
        {
            while (!shouldDie())
            {
                // The sleep comes first, so the first report happens five minutes after the thread
                // starts.
                Utility.sleep(WAIT_INTERVAL);

                try
                {
                    // Exceptions from a pass are dropped so the loop keeps running.
                    p_doit();
                }
                catch (Exception e)
                {
                }
            }
        }


        private void p_doit()
        {
            CompoundKey processId = ProcessId.get();

            if (processId == null)
            {
                LOG.error("DbConnMetricsWriter: no ProcessId defined, metrics not written");
                // Returning before the trackers are drained leaves their blockage events for the
                // next pass.
                return;
            }

            ArrayList<DbConnMetricsTracker> list;

            synchronized(DbConnMetricsWriter.this.m_trackers)
            {
                // Copying under the lock lets register() proceed while the slow submissions run on
                // the copy.
                list = new ArrayList<DbConnMetricsTracker>(DbConnMetricsWriter.this.m_trackers);
            }

            Iterator<DbConnMetricsTracker> itr = list.iterator();

            while (itr.hasNext())
            {
                DbConnMetricsTracker tracker = itr.next();

                CompoundKey key = new CompoundKey("dbconn");

                key = key.appendKey(processId.getKeyValue());
                key = key.appendKey(tracker.getDbKey());

                LOG.info("DbConnMetrics: Reporting on " + key);

                List<BlockageTracker.Data> blockageEvents = tracker.getBlockageEvents();

                // Events are taken before the averages, and each event is submitted once.
                p_doBlockageEvents(key, blockageEvents);

                p_doOne(key, "wait-count-1", tracker.getAverage(1));
                p_doOne(key, "wait-count-5", tracker.getAverage(5));

                LOG.info("DbConnMetrics: Finished reporting on " + key);
            }
        }


        private void p_doBlockageEvents(CompoundKey key, List<BlockageTracker.Data> blockageEvents)
        {
            // Blockage events go under ".../blockage", and each event becomes its own submission
            // under that key.
            key = key.appendKey("blockage");

            EsmKey esmKey = new EsmKey(Category.RESOURCE, key);

            if (blockageEvents == null || blockageEvents.size() == 0)
            {
                // No events means nothing is submitted for this key.
                return;
            }

            BlockageTracker.Data data;

            for (Iterator<BlockageTracker.Data> itr = blockageEvents.iterator(); itr.hasNext(); )
            {
                data = itr.next();

                // Each value carries the event's duration and timestamp.
                EsmValue esmValue = new EsmValue(data.getDuration(),
                                                 data.getTimestamp());

                p_submit(esmKey, esmValue);
            }
        }


        private void p_doOne(CompoundKey key, String suffix, int value)
        {
            // The suffix is appended to a copy of the key, so the caller's key stays unchanged for
            // the next suffix.
            key = key.appendKey(suffix);

            EsmKey esmKey = new EsmKey(Category.RESOURCE, key);
            EsmValue esmValue = new EsmValue(value);

            p_submit(esmKey, esmValue);
        }


        private void p_submit(EsmKey key, EsmValue value)
        {
            try
            {
                // A ServiceException is only logged, while any other exception goes to GA.lab.
                // Neither one stops the remaining submissions.
                EsmServiceSngl.get().submitData(new EsmData(key, value));
            }
            catch (ServiceException se)
            {
                LOG.error("DbConnMetricsWriter: Caught service exception: " + se);

            }
            catch (Exception e)
            {
                GA.lab("DbConnMetricsWriter: Caught unexpected exception: " + e, e);
            }
        }
    }
}
