/*
 * Builds a NamingService from in-memory naming.<type>.<name> = host:port entries. It checks the
 * name listing, lookup by name or by number, ServiceCfgNaming validity, and how NamingServiceSngl
 * follows an env override.
 */
package com.d2.core.client.naming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.d2.core.client.proxy.Util;
import com.d2.core.client.service.ServiceCfgNaming;
import com.d2.core.client.service.ServiceRequest;
import com.d2.util.PropsFile;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

public class NamingServiceTest {

    @Test
    public void lookupByNameAndAny() {
        Properties p = new Properties();
        p.setProperty("naming.nt.b", "127.0.0.1:2");
        p.setProperty("naming.nt.a", "127.0.0.1:1");
        p.setProperty("naming.ntx.c", "127.0.0.1:3");
        p.setProperty("nt.name", "a");
        NamingService ns = new NamingService(new PropsFile(p));

        // Names come back as a then b whatever order they were set in, and the ntx entry is not
        // listed under nt.
        assertEquals(Arrays.asList("a", "b"), new java.util.ArrayList<String>(ns.getServiceNames("nt")));
        assertEquals(Arrays.asList("127.0.0.1:1"), ns.getAddresses(new ServiceRequest("nt", "a")));
        // A request built with a number instead of a name gets both nt addresses.
        assertEquals(2, ns.getAddresses(new ServiceRequest("nt", 3)).size());
        assertTrue(new ServiceCfgNaming(ns, new ServiceRequest("nt", "b")).isValid());
        // c exists only under ntx, so nt/c is invalid, and so is a type with no entries.
        assertFalse(new ServiceCfgNaming(ns, new ServiceRequest("nt", "c")).isValid());
        assertFalse(new ServiceCfgNaming(ns, new ServiceRequest("none", 3)).isValid());

        // the singleton follows a thread's env override
        Util.setEnvPropsOverride(new PropsFile(p));
        try {
            assertEquals(2, NamingServiceSngl.get().getServiceNames("nt").size());
        } finally {
            Util.eraseEnvPropsOverride();
        }
        // Once the override is erased, the default env shows no nt services.
        assertTrue(NamingServiceSngl.get().getServiceNames("nt").isEmpty());
    }
}
