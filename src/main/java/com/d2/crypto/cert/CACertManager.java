/*
 * Loads the X.509 certificates of a key store on the first call and hands the same cached list to
 * every later caller.
 */
package com.d2.crypto.cert;

import com.d2.util.log.GA;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

/**
 * The trusted CA certificates, loaded once from the store named by
 * javax.net.ssl.trustStore (password javax.net.ssl.trustStorePassword),
 * else from the JDK's cacerts.
 */
public class CACertManager
{
    private static Collection<X509Certificate> sCerts;

    /** The trusted X509Certificates; empty if the store cannot be read. */
    public static synchronized Collection getCACerts()
    {
        if (sCerts == null)
        {
            String file = System.getProperty("javax.net.ssl.trustStore",
                System.getProperty("java.home") + "/lib/security/cacerts");
            String pw = System.getProperty("javax.net.ssl.trustStorePassword");
            // Set before loading, so a failed or partial load is cached as well and never retried;
            // certificates read before an error stay in the list.
            sCerts = new ArrayList<X509Certificate>();
            try (InputStream in = new FileInputStream(file))
            {
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(in, pw == null ? null : pw.toCharArray());
                for (Enumeration<String> e = ks.aliases(); e.hasMoreElements();)
                {
                    Certificate cert = ks.getCertificate(e.nextElement());
                    // Entries whose certificate is missing or not X.509 are skipped.
                    if (cert instanceof X509Certificate)
                        sCerts.add((X509Certificate)cert);
                }
            } catch (Exception ex) {
                GA.lab("CA certificates not loaded from " + file, ex);
            }
        }
        // The cached list itself is returned, not a copy.
        return(sCerts);
    }
}
