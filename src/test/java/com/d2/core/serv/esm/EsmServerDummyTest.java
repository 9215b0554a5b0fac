/*
 * Starts an ESM server on 7412 with database writes off and a database host on port 1. It checks
 * that submitData and getData answer null and that removeKey completes without throwing.
 */
package com.d2.core.serv.esm;

import static org.junit.Assert.assertNull;

import com.d2.core.client.CompoundKey;
import com.d2.core.client.esm.Category;
import com.d2.core.client.esm.EsmData;
import com.d2.core.client.esm.EsmDataId;
import com.d2.core.client.esm.EsmKey;
import com.d2.core.client.esm.EsmServiceStd;
import com.d2.core.client.esm.EsmValue;
import com.d2.core.client.service.ServiceCfgNamingFactory;

import org.junit.Test;

/** The ESM server on 7412 with server.dbWritesEnabled=false and no database settings. */
public class EsmServerDummyTest {
    @Test
    public void answersWithoutDatabase() throws Exception {
        EsmTestServer.start("esm.port", "7412", "server.dbWritesEnabled", "false", "EsmDb.DBHOST", "127.0.0.1:1");
        EsmServiceStd std = new EsmServiceStd(ServiceCfgNamingFactory.getDefaultServiceCfgNaming("esmdummy", "esm"));
        EsmKey key = new EsmKey(Category.JVM, new CompoundKey("dummy"));
        // With writes off, submitting returns no data id.
        assertNull(std.submitData(new EsmData(key, new EsmValue(1))));
        assertNull(std.getData(new EsmDataId(1)));
        std.removeKey(key);
    }
}
