/*
 * Submits timeout and RS-disconnect aggregatables through EsmAggregationServiceStd to an ESM
 * server on 7413. It does not wait for the periodic thread. Instead it reaches the aggregation
 * processor by reflection, through DefServer.getHandler for SUBMIT_AGGREGATION_DATA and the
 * handler's m_aggregator field. It runs p_doit once on a ProcessingThread that is never started.
 * The stored counts are then read from the database, and a second pass shows what a fresh period
 * stores.
 */
package com.d2.core.serv.esm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.d2.core.client.esm.EsmAggregatableRSDisconnects;
import com.d2.core.client.esm.EsmAggregatableTimeout;
import com.d2.core.client.esm.EsmAggregationServiceStd;
import com.d2.core.client.esm.EsmConstants;
import com.d2.core.client.service.ServiceCfgNamingFactory;
import com.d2.core.client.service.ServiceId;
import com.d2.core.serv.thrserver.DefServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** Aggregation on the ESM server on 7413: counted per period, stored by the processor's pass. */
public class AggregationTest {
    @Test
    public void countsAreStored() throws Exception {
        EsmTestServer.schema();
        DefServer server = EsmTestServer.start("esm.port", "7413");
        EsmAggregationServiceStd agg = new EsmAggregationServiceStd(ServiceCfgNamingFactory.getDefaultServiceCfgNaming("esmagg", "esm"));
        // The nanoTime suffix makes the service type unique, so rows left by earlier runs do not
        // match these subkeys.
        String type = "agg" + System.nanoTime();
        agg.submitData(new EsmAggregatableTimeout(new ServiceId(type, "a")));
        agg.submitData(new EsmAggregatableTimeout(new ServiceId(type, "a")));
        agg.submitData(new EsmAggregatableTimeout(new ServiceId(type, "b")));
        // Disconnect counts add up within a period: 3 + 4 = 7.
        agg.submitData(new EsmAggregatableRSDisconnects(3));
        agg.submitData(new EsmAggregatableRSDisconnects(4));

        // the processing thread reports every 5 minutes: run one pass of the server's processor now
        Method getHandler = DefServer.class.getDeclaredMethod("getHandler", int.class);
        getHandler.setAccessible(true);
        Field f = EsmRequestHandler.class.getDeclaredField("m_aggregator");
        f.setAccessible(true);
        AggregationProcessor processor = (AggregationProcessor) f.get(getHandler.invoke(server, (int) EsmConstants.SUBMIT_AGGREGATION_DATA));
        Method pass = AggregationProcessor.ProcessingThread.class.getDeclaredMethod("p_doit");
        pass.setAccessible(true);
        // ProcessingThread is an inner class, so it is created from the processor instance; only
        // p_doit is run, on the test thread.
        pass.invoke(processor.new ProcessingThread());

        // Two timeouts for service a give "2" under the subkey type.a.count-5 in category timeout.
        assertEquals("2", EsmTestServer.values("timeout", type + ".a.count-5", false));
        assertEquals("1", EsmTestServer.values("timeout", type + ".b.count-5", false));
        // rs_disconnect rows are shared across runs, so only the last value is checked; the
        // leading comma lets endsWith match when it is the only value.
        assertTrue(("," + EsmTestServer.values("rs_disconnect", "count-5", false)).endsWith(",7"));

        // a new period starts after each pass
        pass.invoke(processor.new ProcessingThread());
        // a still holds the single row "2": no row is added for it in a period without timeouts,
        // while rs_disconnect gets a 0.
        assertEquals("2", EsmTestServer.values("timeout", type + ".a.count-5", false));
        assertTrue(EsmTestServer.values("rs_disconnect", "count-5", false).endsWith(",0"));
    }
}
