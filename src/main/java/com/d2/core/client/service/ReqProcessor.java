/*
 * Owns one lazily opened socket to the address the service config gives and sends requests over it
 * one at a time. On a new connection the greeter's hello goes out before any other request, as an
 * initial hello the first time and a reconnect hello after that. Each request gets the next
 * sequence number and a blocking one waits for the reply with that number. An I/O failure closes
 * the socket, so the next process call connects again.
 */
package com.d2.core.client.service;

import com.d2.io.RPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends requests of one service config over one socket, opened when first needed; each new
 * connection first sends the greeter's hello.
 * Request frame: int len, byte magic, byte flags (bit0 = blocking), int seq, body.
 * Reply frame: int len, int seq, byte status (0 = result, 1 = ServiceException), body.
 */
public class ReqProcessor {
    private static final Log log = LogFactory.getLog(ReqProcessor.class);

    private ServiceCfgNaming cfg;
    private GreeterDef greeter;
    /**
     * Null means not connected; close sets it back to null so the next process call reconnects.
     */
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    /**
     * The host:port from the config at the last connect; also recorded on each request sent.
     */
    private String address;
    /**
     * Stays true after the first connect attempt that reaches the greeter, so all later hellos are
     * reconnect hellos.
     */
    private boolean connectedBefore;
    /**
     * Never reset, so numbering continues across reconnects; the first request sent has seq 1.
     */
    private int seq;

    ReqProcessor(ServiceCfgNaming cfg) {
        this.cfg = cfg;
    }

    public void setGreeter(GreeterDef greeter) {
        this.greeter = greeter;
    }

    /**
     * Returns the reply of a blocking request, null at once for a non-blocking one. An error reply
     * is thrown; an I/O error or timeout closes the socket and throws GENERIC.
     */
    public synchronized RPacket process(Request req) throws ServiceException {
        // Synchronized, so frames and sequence numbers from concurrent callers never interleave on
        // the socket.
        if (socket == null) {
            connect();
        }
        return send(req);
    }

    private void connect() throws ServiceException {
        address = cfg.getAddress();
        if (address == null) {
            throw new ServiceException(ServiceException.GENERIC, "no address for " + cfg);
        }
        try {
            // Splits at the last colon, e.g. "db1:7001" gives host "db1" and port 7001.
            int i = address.lastIndexOf(':');
            socket = new Socket(address.substring(0, i), Integer.parseInt(address.substring(i + 1)));
            socket.setTcpNoDelay(true);
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        } catch (IOException e) {
            // Leaves the socket null so the next call tries a fresh connect.
            close();
            log.warn("cannot connect to " + cfg + " at " + address + ": " + e);
            throw new ServiceException(ServiceException.GENERIC, "cannot connect to " + address + ": " + e);
        }
        if (greeter != null) {
            GreetInfo g = greeter.getGreetInfo();
            // Chosen before the flag is set, and the flag is set before sending, so a failed first
            // hello still makes the next one a reconnect hello.
            Request hello = connectedBefore ? g.getReconHello() : g.getInitHello();
            connectedBefore = true;
            try {
                send(hello);
            } catch (ServiceException e) {
                // Covers an error reply to the hello, which send does not close on, so the next
                // call starts over with a new connection.
                close();
                throw e;
            }
        }
    }

    private RPacket send(Request req) throws ServiceException {
        int magic = req.getPacket().getMagic();
        TransProfileContainer tc = cfg.getTransProfileContainer();
        // Names the request for logs by its metrics type when set, otherwise by its magic.
        int tr = req.getMetricsType() != 0 ? req.getMetricsType() : magic;
        String name = tc != null ? tc.getName(tr) : String.valueOf(tr);
        // Recorded before sending, so a failed request still shows where it was sent.
        req.setServiceAddress(address);
        try {
            byte[] body = req.getPacket().getBytes();
            int s = ++seq;
            log.debug("sending " + name + " to " + address);
            // Length counts magic, flags and seq plus the body, e.g. a 10-byte body is sent as 16.
            out.writeInt(6 + body.length);
            out.writeByte(magic);
            out.writeByte(req.isBlocking() ? 1 : 0);
            out.writeInt(s);
            out.write(body);
            out.flush();
            // A non-blocking request returns right after the flush and never reads a reply.
            if (!req.isBlocking()) {
                return null;
            }
            // The request's own timeout wins when positive; otherwise the config's timeout applies
            // to each read below.
            socket.setSoTimeout(req.getTimeout() > 0 ? req.getTimeout() : cfg.getTimeout());
            while (true) {
                // The reply length counts seq and status, so a length of 25 leaves a 20-byte body.
                byte[] reply = new byte[in.readInt() - 5];
                int rs = in.readInt();
                byte status = in.readByte();
                in.readFully(reply);
                // Replies carrying another sequence number are read in full and dropped; the loop
                // keeps reading until its own arrives or a read fails.
                if (rs == s) {
                    RPacket rp = new RPacket(magic, reply);
                    if (status == 1) {
                        // An error reply throws the server's exception but leaves the socket open,
                        // since the stream is still in step.
                        throw (ServiceException) rp.readSerializable();
                    }
                    return rp;
                }
            }
        } catch (IOException e) {
            // Any I/O error leaves the stream in an unknown state, so the socket is dropped and
            // the next call reconnects.
            close();
            String msg = name + " to " + address + " failed: " + e;
            // Only a timeout on a request that asks for alerts logs at error level; all other
            // failures log a warning.
            if (e instanceof SocketTimeoutException && req.isTimeoutShouldAlert()) {
                log.error(msg);
            } else {
                log.warn(msg);
            }
            throw new ServiceException(ServiceException.GENERIC, msg);
        }
    }

    private void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        // The streams are left in place but are replaced on the next connect.
        socket = null;
    }
}
