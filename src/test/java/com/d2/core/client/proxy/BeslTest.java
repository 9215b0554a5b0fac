/*
 * Exercises the BESL proxy layer from both ends. A server started once in startServer hands calls
 * to a Provider. Clients from BESL.getClient call it through the Svc interface and get back return
 * values, the thrown ServiceException, and void calls whose effects appear in the shared received
 * queue. The second test checks that client and server give each Svc method the same request byte.
 * It also checks that an interface with the same service type but different methods is refused.
 */
package com.d2.core.client.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.d2.core.client.service.ServiceException;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * BESL both ways over 127.0.0.1:7400 (serv prop besltest.port, env naming.besltest.b1).
 */
public class BeslTest {

    @BeslService(serviceType = "besltest")
    public interface Svc {
        String echo(String s);

        void ping(String s);

        void fail(String s) throws ServiceException;

        /**
         * post is annotated as queued and non-blocking, so the test sees its effect only through
         * received, polled with a timeout.
         */
        @Transaction(name = "POST", isUsingQueue = true, isBlocking = false)
        void post(String s);

        /**
         * ordered carries isOrdered and a timeout in its Transaction annotation; the test only
         * checks that the provider's value still comes back.
         */
        @Transaction(name = "ORDERED", isOrdered = true, timeout = 5000)
        String ordered(String s);
    }

    /** Same service type, other methods: another interface UID. */
    @BeslService(serviceType = "besltest")
    public interface OtherSvc {
        String echo(String s);
    }

    /**
     * Provider throws a new ServiceException built from REFUSED and the argument, yet the test
     * expects the caught exception to equal REFUSED.
     */
    static final ServiceException REFUSED = new ServiceException(4711, "refused");
    /**
     * Static and shared by both tests, written by Provider on the server side and read by the test
     * thread, so it must be a thread-safe queue.
     */
    static final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    static class Provider implements Svc {
        public String echo(String s) {
            return "echo:" + s;
        }

        public void ping(String s) {
            received.add("ping:" + s);
        }

        public void fail(String s) throws ServiceException {
            throw new ServiceException(REFUSED, s);
        }

        public void post(String s) {
            received.add("post:" + s);
        }

        public String ordered(String s) {
            return "ordered:" + s;
        }
    }

    @BeforeClass
    public static void startServer() {
        BESL.startServer(Svc.class, new ServerDelegate<Svc>() {
            public Svc getServiceProvider() {
                return new Provider();
            }
        });
    }

    @Test
    public void callsTravelBothWays() throws Exception {
        Svc svc = BESL.getClient(Svc.class);
        assertEquals("echo:a", svc.echo("a"));
        assertEquals("ordered:b", svc.ordered("b"));

        svc.ping("c");
        // poll waits up to 5 seconds and returns null on timeout, so a lost call fails the
        // assertion instead of hanging the test.
        assertEquals("ping:c", received.poll(5, TimeUnit.SECONDS));

        try {
            svc.fail("d");
            fail();
        } catch (ServiceException e) {
            assertEquals(REFUSED, e);
            assertTrue(e.getMessage().endsWith("d"));
        }

        svc.post("e");
        assertEquals("post:e", received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void methodNumbersAgreeAndOtherInterfaceIsRefused() throws Exception {
        ServiceInvocationHandlerClient client = new ServiceInvocationHandlerClient(Svc.class, new ClientDelegate<Svc>());
        ServiceInvocationHandlerServer server = new ServiceInvocationHandlerServer(Svc.class, new ServerDelegate<Svc>());
        // Each method's request byte from the client must map back to the same Method on the
        // server, so the numbering on both sides agrees for every method.
        for (Method m : Svc.class.getMethods()) {
            assertEquals(m, server.getMethod(client.getRequestByte(m)));
        }

        try {
            // OtherSvc.echo declares no ServiceException, so the server's refusal reaches the
            // caller wrapped in an UndeclaredThrowableException; the test then checks its cause.
            BESL.getClient(OtherSvc.class).echo("x");
            fail();
        } catch (java.lang.reflect.UndeclaredThrowableException e) {
            assertEquals(ServiceException.BAD_SERVICE_IMPLEMENTATION, e.getCause());
        }
    }
}
