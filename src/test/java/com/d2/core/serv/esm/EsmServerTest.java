/*
 * Checks, against the shared ESM server from EsmTestServer.start, what ends up in the ESM tables.
 * The singleton and standard clients store rows. The standard client can read data back by id and
 * remove its key. A database failure in the logic reaches the client as a DbException. The request
 * handler rejects an unknown request type. The tests read stored values with EsmTestServer.values,
 * oldest first.
 */
package com.d2.core.serv.esm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.d2.core.client.CompoundKey;
import com.d2.core.client.esm.Category;
import com.d2.core.client.esm.EsmData;
import com.d2.core.client.esm.EsmDataId;
import com.d2.core.client.esm.EsmKey;
import com.d2.core.client.esm.EsmServiceSngl;
import com.d2.core.client.esm.EsmServiceStd;
import com.d2.core.client.esm.EsmValue;
import com.d2.core.client.service.ServiceCfgNamingFactory;
import com.d2.core.client.service.ServiceException;
import com.d2.db.core.DbException;
import com.d2.io.RPacket;
import com.d2.io.WPacket;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ESM server on 7410 with database writes on (test serv props). */
public class EsmServerTest {
    @BeforeClass
    public static void start() throws Exception {
        EsmTestServer.start();
    }

    private static EsmServiceStd std() {
        return new EsmServiceStd(ServiceCfgNamingFactory.getDefaultServiceCfgNaming("esm", "esm"));
    }

    @Test
    public void snglSubmitStoresRow() throws Exception {
        // enableClient turns esm.enabled on and clears the singleton's cached service, so
        // EsmServiceSngl.get builds one that actually submits.
        EsmTestServer.enableClient();
        String sub = "sngl." + System.nanoTime();
        assertNull(EsmServiceSngl.get().submitData(new EsmData(new EsmKey(Category.SERVICE, new CompoundKey(sub)), new EsmValue(7))));
        // The singleton's submit returns null, so the test waits for the row to appear.
        assertEquals("7", EsmTestServer.values("service", sub, true));
    }

    @Test
    public void stdSubmitGetRemove() throws Exception {
        String sub = "std." + System.nanoTime();
        EsmKey key = new EsmKey(Category.JVM, new CompoundKey(sub));
        EsmValue value = new EsmValue(42);
        EsmServiceStd std = std();
        // The standard client returns an id for the stored row.
        EsmDataId id = std.submitData(new EsmData(key, value));
        assertNotNull(id);
        std.submitData(new EsmData(key, new EsmValue(43)));
        // Reading by the first id gives back 42, even though a second value 43 was stored under
        // the same key afterwards.
        EsmData got = std.getData(id);
        assertEquals(key, got.getKey());
        assertEquals(value, got.getValue());
        assertEquals("42,43", EsmTestServer.values("jvm", sub, false));
        std.removeKey(key);
        // removeKey deletes the key's rows, so the query yields the empty string.
        assertEquals("", EsmTestServer.values("jvm", sub, false));
    }

    @Test
    public void logicFailureReachesClient() throws Exception {
        // SUBKEY holds 255 characters: the insert fails in LogicStd and its DbException is the reply
        try {
            std().submitData(new EsmData(new EsmKey(Category.JVM, new CompoundKey("x".repeat(300))), new EsmValue(1)));
            fail();
        } catch (ServiceException e) {
            // Caught as a ServiceException, so DbException is one of its subtypes.
            assertTrue(e.toString(), e instanceof DbException);
        }
    }

    @Test
    public void unknownTypeIsRejected() throws Exception {
        WPacket wp = new WPacket();
        wp.writeSerializable(null);
        try {
            // The handler is built directly over LogicDummy with no server. Type 9 is not one it
            // handles, and its body holds only a serialized null.
            new EsmRequestHandler(new EsmServiceAdapter(new LogicDummy()), null).process(new RPacket(9, wp.getBytes()), null);
            fail();
        } catch (ServiceException e) {
            assertEquals(ServiceException.BAD_SERVICE_IMPLEMENTATION, e);
        }
    }
}
