/*
 * Starts a RequestPoolServer on 7401 whose handlers are keyed by request type. -122 and 5 echo the
 * magic and payload, 6 queues the payload, 7 sleeps, and 9 throws. The tests drive the server
 * through the ReqProcessor from naming config rqtest/r1. They check that the request type arrives
 * as the packet magic, and that an unknown type or a failing handler comes back as a
 * ServiceException. A non-blocking request returns null. A timed-out request fails fast, and the
 * next request reconnects and sends the greeter's reconnect hello. packetRoundTrip checks WPacket
 * and RPacket byte order without the server.
 */
package com.d2.core.client.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.d2.core.serv.thrserver.ConnThreadBase;
import com.d2.core.serv.thrserver.ReqHandler;
import com.d2.core.serv.thrserver.RequestPoolServer;
import com.d2.io.RPacket;
import com.d2.io.WPacket;
import com.d2.util.PropsFile;

import java.io.Serializable;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Packets and the request rules over 127.0.0.1:7401 (env naming.rqtest.r1).
 */
public class ReqProcessorTest {
    /**
     * Filled by handler 6 on a server thread, including the greeter's hellos, so tests poll it
     * with a timeout.
     */
    static final BlockingQueue<Serializable> received = new LinkedBlockingQueue<Serializable>();

    @BeforeClass
    public static void startServer() throws Exception {
        Properties p = new Properties();
        p.setProperty("rqtest.port", "7401");
        RequestPoolServer server = new RequestPoolServer("rqtest", new PropsFile(p));
        ReqHandler echo = new ReqHandler() {
            public Serializable process(RPacket rp, ConnThreadBase conn) throws ServiceException {
                // Replies with the packet's magic and its first serialized object, so a client can
                // see the type its request arrived under.
                return new Object[] {rp.getMagic(), rp.readSerializable()};
            }
        };
        // A negative type is registered to show that the type survives as the magic with its sign.
        server.addHandler(-122, echo);
        server.addHandler(5, echo);
        server.addHandler(6, new ReqHandler() {
            public Serializable process(RPacket rp, ConnThreadBase conn) throws ServiceException {
                // A null reply: the handler only records what it received.
                received.add(rp.readSerializable());
                return null;
            }
        });
        server.addHandler(7, new ReqHandler() {
            public Serializable process(RPacket rp, ConnThreadBase conn) {
                try {
                    // Sleeps for the number of milliseconds read from the request, so the test
                    // decides how long the reply is held back.
                    Thread.sleep(rp.readIntNx());
                } catch (InterruptedException e) {
                    // waking early
                }
                return "slept";
            }
        });
        server.addHandler(9, new ReqHandler() {
            public Serializable process(RPacket rp, ConnThreadBase conn) {
                // An unchecked exception that is not a ServiceException; the client is expected to
                // see ServiceException.GENERIC for it.
                throw new IllegalStateException("broken");
            }
        });
        // Started only after every handler is added, so no request can arrive for a type not yet
        // registered.
        server.start();
    }

    /**
     * Wraps one serialized object as the whole body of a Request of the given type.
     */
    static Request req(int type, Serializable o) {
        WPacket wp = new WPacket();
        wp.writeSerializable(o);
        return new Request(type, wp);
    }

    static ReqProcessor newProcessor() {
        return ServiceCfgNamingFactory.getDefaultServiceCfgNaming("rqtest", "r1").getReqProcessor();
    }

    @Test
    public void packetRoundTrip() throws Exception {
        WPacket wp = new WPacket();
        wp.writeLongNx(-2L);
        wp.writeIntNx(0x01020304);
        wp.writeSerializable("s");
        wp.writeSerializable(null);
        byte[] b = wp.getBytes();
        // Both numbers are written most significant byte first. -2 as a long is seven 0xff bytes
        // then 0xfe, and 0x01020304 as an int is 1, 2, 3, 4.
        assertArrayEquals(new byte[] {-1, -1, -1, -1, -1, -1, -1, -2, 1, 2, 3, 4}, java.util.Arrays.copyOf(b, 12));
        // The reader takes the same bytes back in the same order; the magic 0 plays no part here.
        RPacket rp = new RPacket(0, b);
        assertEquals(-2L, rp.readLongNx());
        assertEquals(0x01020304, rp.readIntNx());
        assertEquals("s", rp.readSerializable());
        // A serialized null reads back as null.
        assertNull(rp.readSerializable());
    }

    @Test
    public void typeTravelsAsMagicAndErrorsComeBack() throws Exception {
        ReqProcessor rp = newProcessor();
        // The echo handler's reply carries the request type -122 as the magic and "x" as the
        // payload.
        Object[] r = (Object[]) rp.process(req(-122, "x")).readSerializable();
        assertEquals(-122, r[0]);
        assertEquals("x", r[1]);
        try {
            // Type 42 has no handler, which the processor reports as BAD_SERVICE_IMPLEMENTATION.
            rp.process(req(42, "y"));
            fail();
        } catch (ServiceException e) {
            assertEquals(ServiceException.BAD_SERVICE_IMPLEMENTATION, e);
        }
        try {
            rp.process(req(9, "y"));
            fail();
        } catch (ServiceException e) {
            assertEquals(ServiceException.GENERIC, e);
        }
        Request nb = req(6, "nb");
        // A non-blocking request makes process return null without a reply, so its effect is
        // checked through the queue.
        nb.setBlocking(false);
        assertNull(rp.process(nb));
        assertEquals("nb", received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void timeoutClosesAndReconnectGreetsAgain() throws Exception {
        ReqProcessor rp = newProcessor();
        // The init hello is expected on the first connection and the recon hello after a
        // reconnect; both use type 6, so they land in received.
        rp.setGreeter(new GreeterDef(new GreetInfo() {
            public Request getInitHello() {
                return req(6, "init");
            }

            public Request getReconHello() {
                return req(6, "recon");
            }
        }));
        WPacket wp = new WPacket();
        // The server sleeps 3000 ms while the client allows 300, and the later assertion that
        // under 2000 ms passed shows the client gave up before the reply.
        wp.writeIntNx(3000);
        Request slow = new Request(7, wp);
        slow.setTimeout(300);
        long t = System.currentTimeMillis();
        try {
            rp.process(slow);
            fail();
        } catch (ServiceException e) {
            assertEquals(ServiceException.GENERIC, e);
        }
        assertTrue(System.currentTimeMillis() - t < 2000);
        // The greeter's init hello was sent when the first connection opened, ahead of the slow
        // request.
        assertEquals("init", received.poll(5, TimeUnit.SECONDS));

        // After the timeout, a type 5 request still succeeds, and the recon hello that follows
        // shows a new connection was opened.
        assertEquals("z", ((Object[]) rp.process(req(5, "z")).readSerializable())[1]);
        assertEquals("recon", received.poll(5, TimeUnit.SECONDS));
    }
}
