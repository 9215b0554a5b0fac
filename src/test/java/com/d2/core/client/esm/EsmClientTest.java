/*
 * Runs a RequestPoolServer whose single handler records each request's magic and payload in
 * received. It answers SUBMIT_DATA with id 42 and GET_DATA with value 7. One test checks that
 * EsmServiceSngl builds dummy or off-thread services according to esm.enabled. The other checks
 * that the Std clients send the right magic and payload for each call.
 */
package com.d2.core.client.esm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.d2.core.client.CompoundKey;
import com.d2.core.client.service.ServiceCfgNamingFactory;
import com.d2.core.client.service.ServiceException;
import com.d2.core.serv.thrserver.ConnThreadBase;
import com.d2.core.serv.thrserver.ReqHandler;
import com.d2.core.serv.thrserver.RequestPoolServer;
import com.d2.io.RPacket;
import com.d2.util.Props;
import com.d2.util.PropsFile;

import java.io.Serializable;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ESM client requests to a handler on 127.0.0.1:7402 (env naming.esmtest.e1).
 */
public class EsmClientTest {
    /**
     * Each entry is {magic, payload}; tests take one entry right after each call, so entries pair
     * with calls in order.
     */
    static final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();

    @BeforeClass
    public static void startServer() throws Exception {
        Properties p = new Properties();
        p.setProperty("esmtest.port", "7402");
        RequestPoolServer server = new RequestPoolServer("esmtest", new PropsFile(p));
        ReqHandler h = new ReqHandler() {
            public Serializable process(RPacket rp, ConnThreadBase conn) throws ServiceException {
                // Read before the reply is built, so the recorded object is what the client sent.
                Serializable o = rp.readSerializable();
                received.add(new Object[] {rp.getMagic(), o});
                // Any other magic, such as DELETE_KEY, is answered with null.
                return rp.getMagic() == EsmConstants.SUBMIT_DATA ? new EsmDataId(42)
                    : rp.getMagic() == EsmConstants.GET_DATA ? new EsmData(key(), new EsmValue(7)) : null;
            }
        };
        // One handler serves every magic in the inclusive range, which must cover GET_DATA and
        // DELETE_KEY for the second test to pass.
        for (int t = EsmConstants.SUBMIT_DATA; t <= EsmConstants.SUBMIT_AGGREGATION_DATA; t++) {
            server.addHandler(t, h);
        }
        server.start();
    }

    /**
     * A new but equal key on each call; assertions compare keys by equals.
     */
    static EsmKey key() {
        return new EsmKey(Category.SERVICE, new CompoundKey("esmtest.a"));
    }

    @Test
    public void snglGivesDummyOrOffThread() {
        Properties env = Props.instance().getEnvProps().getProps();
        String was = env.getProperty("esm.enabled");
        try {
            env.setProperty("esm.enabled", "false");
            // Both singletons are cleared before each get so a cached instance can't hide the
            // switch.
            EsmServiceSngl.set(null);
            EsmServiceSngl.setAggregationService(null);
            assertTrue(EsmServiceSngl.get() instanceof EsmServiceDummy);
            assertTrue(EsmServiceSngl.getAggregationService() instanceof EsmAggregationServiceDummy);
            env.setProperty("esm.enabled", "true");
            EsmServiceSngl.set(null);
            EsmServiceSngl.setAggregationService(null);
            assertTrue(EsmServiceSngl.get() instanceof EsmServiceOffThread);
            assertTrue(EsmServiceSngl.getAggregationService() instanceof EsmAggregationServiceOffThread);
        } finally {
            // Restores esm.enabled exactly, removing it if it was unset, then clears both
            // singletons so they are rebuilt from the restored value.
            if (was == null) {
                env.remove("esm.enabled");
            } else {
                env.setProperty("esm.enabled", was);
            }
            EsmServiceSngl.set(null);
            EsmServiceSngl.setAggregationService(null);
        }
    }

    @Test
    public void stdServicesBuildTheirRequests() throws Exception {
        EsmServiceStd svc = new EsmServiceStd(ServiceCfgNamingFactory.getDefaultServiceCfgNaming("esmtest", "e1"));
        EsmData data = new EsmData(key(), new EsmValue(5));
        assertEquals(42, svc.submitData(data).getId());
        // poll waits up to 5 s and returns null on timeout, so a missing request fails on r[0]
        // instead of hanging.
        Object[] r = received.poll(5, TimeUnit.SECONDS);
        assertEquals((int) EsmConstants.SUBMIT_DATA, r[0]);
        assertEquals(key(), ((EsmData) r[1]).getKey());

        // The request carried id 42, and the reply carried the handler's value 7.
        assertEquals(7, svc.getData(new EsmDataId(42)).getValue().getValue());
        r = received.poll(5, TimeUnit.SECONDS);
        assertEquals((int) EsmConstants.GET_DATA, r[0]);
        assertEquals(42, ((EsmDataId) r[1]).getId());

        svc.removeKey(key());
        r = received.poll(5, TimeUnit.SECONDS);
        assertEquals((int) EsmConstants.DELETE_KEY, r[0]);
        // DELETE_KEY carries the bare key as its payload.
        assertEquals(key(), r[1]);

        // Same naming, so the same server; its request is tagged SUBMIT_AGGREGATION_DATA.
        new EsmAggregationServiceStd(ServiceCfgNamingFactory.getDefaultServiceCfgNaming("esmtest", "e1"))
            .submitData(new EsmAggregatableRSDisconnects(3));
        r = received.poll(5, TimeUnit.SECONDS);
        assertEquals((int) EsmConstants.SUBMIT_AGGREGATION_DATA, r[0]);
        assertTrue(r[1] instanceof EsmAggregatableRSDisconnects);
    }
}
