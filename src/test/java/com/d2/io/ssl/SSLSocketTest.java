/*
 * Tests the package's own SSLSocket, SSLContext and SSLException over loopback. Before the tests,
 * makeKeys runs the JDK keytool to write two PKCS12 stores into a temporary folder and points the
 * JVM trust store at the "srv" store; clearTrustStore removes that setting afterwards. Each test
 * opens a server socket from a context built on one store's key, runs the server side on a daemon
 * thread through start, and drives a client whose context has no key. Server results come back
 * through FutureTask.get with a 20-second limit, so a hung peer fails the test instead of blocking
 * it.
 */
package com.d2.io.ssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SSL sockets on loopback (ports 7440-7443). keytool makes two self-signed RSA keys, each in its own
 * store: "srv", whose store is the trust store (javax.net.ssl.trustStore), and "rogue", not trusted.
 */
public class SSLSocketTest {

    /**
     * Password of both stores and of their keys, matching the -storepass and -keypass given to
     * keytool.
     */
    private static final char[] PW = "secret".toCharArray();

    /**
     * JUnit creates the folder before makeKeys and deletes it after the last test, which removes
     * the stores.
     */
    @ClassRule
    public static TemporaryFolder sDir = new TemporaryFolder();

    @BeforeClass
    public static void makeKeys() throws Exception {
        for (String alias : new String[] {"srv", "rogue"}) {
            // Runs the keytool of the JRE executing the tests; inheritIO sends its output to the
            // test log.
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "36500",
                    "-dname", "CN=" + alias, "-storetype", "PKCS12", "-keystore", store(alias).getPath(),
                    "-storepass", "secret", "-keypass", "secret").inheritIO().start();
            // A nonzero exit means the store was not written, and the class fails before any test
            // runs.
            assertEquals(0, p.waitFor());
        }
        // Only the srv store becomes the trust store, and rogue's store is never named here;
        // untrustedCertificateRefused depends on that.
        System.setProperty("javax.net.ssl.trustStore", store("srv").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
    }

    @AfterClass
    public static void clearTrustStore() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    private static File store(String alias) {
        return new File(sDir.getRoot(), alias + ".p12");
    }

    /**
     * Loads the alias's store and builds a server context from its private key and certificate;
     * KeyStore.getInstance(File, char[]) detects the store type.
     */
    private static SSLContext serverContext(String alias) throws Exception {
        KeyStore ks = KeyStore.getInstance(store(alias), PW);
        return new SSLContext((PrivateKey) ks.getKey(alias, PW), (X509Certificate) ks.getCertificate(alias));
    }

    /**
     * The thread is a daemon so that a server or relay still blocked in accept or read cannot keep
     * the JVM alive; get returns the result or rethrows what the callable threw.
     */
    private static <T> FutureTask<T> start(Callable<T> c) {
        FutureTask<T> f = new FutureTask<T>(c);
        Thread t = new Thread(f);
        t.setDaemon(true);
        t.start();
        return f;
    }

    private static SSLSocket client(int port) throws IOException {
        // Null key and certificate make a context that can only act as a client.
        return new SSLSocket(new SSLContext(null, null), InetAddress.getLoopbackAddress(), port);
    }

    /** Handshake, then 100 000 bytes (4 records at least) to the server and back. */
    @Test
    public void handshakeAndDataBothWays() throws Exception {
        // Seed 8 gives the same payload on every run, and 100000 bytes spans several records, so
        // reads have to join records.
        byte[] data = new byte[100000];
        new Random(8).nextBytes(data);
        try (ServerSocket ss = serverContext("srv").createServerSocket(7440)) {
            FutureTask<Void> server = start(() -> {
                try (Socket s = ss.accept()) {
                    byte[] got = new byte[data.length];
                    // readFully loops until every byte has arrived, because one read may return
                    // only part of the stream; the server then echoes the bytes back.
                    new DataInputStream(s.getInputStream()).readFully(got);
                    s.getOutputStream().write(got);
                }
                return null;
            });
            try (SSLSocket c = client(7440)) {
                c.getOutputStream().write(data);
                byte[] back = new byte[data.length];
                new DataInputStream(c.getInputStream()).readFully(back);
                assertArrayEquals(data, back);
            }
            // get rethrows any failure of the server thread, wrapped in an ExecutionException.
            server.get(20, TimeUnit.SECONDS);
        }
    }

    /** The client refuses an untrusted cert, sends error BAD_CERTIFICATE (4 on the wire) and closes. */
    @Test
    public void untrustedCertificateRefused() throws Exception {
        // The server presents rogue's certificate, which is not in the trust store.
        try (ServerSocket ss = serverContext("rogue").createServerSocket(7441)) {
            FutureTask<String> server = start(() -> {
                try (Socket s = ss.accept()) {
                    // In this test, asking for the stream is what drives the handshake; if it
                    // fails, the IOException message is returned instead of thrown.
                    s.getInputStream();
                    return "handshake done";
                } catch (IOException ex) {
                    return ex.getMessage();
                }
            });
            SSLSocket c = client(7441);
            try {
                // The client must throw here, and its socket must be closed afterwards.
                c.getInputStream();
                fail("untrusted cert accepted");
            } catch (IOException ex) {
                assertTrue(c.isClosed());
            }
            // The class comment gives "Code : 4" as BAD_CERTIFICATE on the wire.
            assertTrue(server.get(20, TimeUnit.SECONDS).endsWith("Code : 4"));
        }
    }

    /** A relay flips a byte of the client's first data record; the server's read fails on the MAC. */
    @Test
    public void alteredRecordRefused() throws Exception {
        try (ServerSocket ss = serverContext("srv").createServerSocket(7442);
             ServerSocket relay = new ServerSocket(7443, 1, InetAddress.getLoopbackAddress())) {
            FutureTask<Throwable> server = start(() -> {
                try (Socket s = ss.accept()) {
                    s.getInputStream().read();
                    return null;
                } catch (IOException ex) {
                    // The read must fail with an IOException whose cause is the SSLException
                    // checked below.
                    return ex.getCause();
                }
            });
            start(() -> {
                try (Socket a = relay.accept(); Socket b = new Socket(InetAddress.getLoopbackAddress(), 7442)) {
                    start(() -> {
                        // Traffic from the server to the client is copied unchanged on its own
                        // thread.
                        b.getInputStream().transferTo(a.getOutputStream());
                        return null;
                    });
                    // client records: hello, master key, finished, then data (index 3)
                    DataInputStream in = new DataInputStream(a.getInputStream());
                    DataOutputStream out = new DataOutputStream(b.getOutputStream());
                    // The loop never exits on its own; it ends when a read hits end of stream and
                    // throws, which also closes both relay sockets.
                    for (int n = 0; ; n++) {
                        // The low 15 bits of the two-byte header give the body length, and the
                        // header is passed on unchanged; for example, 0x8012 gives an 18-byte
                        // body.
                        int header = in.readUnsignedShort();
                        byte[] rec = new byte[header & 0x7FFF];
                        in.readFully(rec);
                        // n == 3 is the first data record; flipping the lowest bit of its last
                        // byte must make the server's MAC check fail.
                        if (n == 3)
                            rec[rec.length - 1] ^= 1;
                        out.writeShort(header);
                        out.write(rec);
                    }
                }
            });
            try (SSLSocket c = client(7443)) {
                // This write sends the handshake and then a data record carrying "hello" through
                // the relay.
                c.getOutputStream().write("hello".getBytes());
                Throwable cause = server.get(20, TimeUnit.SECONDS);
                assertTrue(String.valueOf(cause), cause instanceof SSLException);
                // The exact error code is checked, not only the exception type.
                assertEquals(SSLException.BAD_MAC, ((SSLException) cause).getErrorCode());
            }
        }
    }
}
