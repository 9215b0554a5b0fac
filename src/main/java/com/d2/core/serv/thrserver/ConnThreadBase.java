/*
 * Serves one client socket on its own daemon thread: run reads each request frame and hands it to
 * handle, inline or on the server's pool. handle looks up the handler for the type, turns every
 * outcome into a status and a result, and reply writes them back for blocking requests. Pool
 * threads of one connection share the output stream, so reply locks this object.
 */
package com.d2.core.serv.thrserver;

import com.d2.core.client.service.ServiceException;
import com.d2.io.RPacket;
import com.d2.io.WPacket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One accepted connection: reads request frames, runs their handlers and writes the replies of
 * blocking ones (the frames are described in ReqProcessor).
 */
public class ConnThreadBase extends Thread {
    private static final Log log = LogFactory.getLog(ConnThreadBase.class);

    private RequestPoolServer server;
    private Socket socket;
    private DataOutputStream out;

    ConnThreadBase(RequestPoolServer server, Socket socket) {
        super("conn-" + socket.getRemoteSocketAddress());
        setDaemon(true);
        this.server = server;
        this.socket = socket;
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (true) {
                // The length counts the magic byte, the flag byte and the 4-byte sequence, so a
                // length of 106 leaves a 100-byte body.
                final byte[] body = new byte[in.readInt() - 6];
                final byte magic = in.readByte();
                final boolean blocking = (in.readByte() & 1) != 0;
                final int seq = in.readInt();
                in.readFully(body);
                Runnable r = new Runnable() {
                    public void run() {
                        handle(new RPacket(magic, body), blocking, seq);
                    }
                };
                // Type 8 runs on this thread, so such requests finish in arrival order and the
                // next frame waits; other types run in the pool and may finish in any order, which
                // is why each reply carries its sequence number.
                if (magic == 8) {
                    r.run();
                } else {
                    server.execute(r);
                }
            }
        } catch (EOFException e) {
            // client closed
        } catch (IOException e) {
            log.info(getName() + ": " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    private void handle(RPacket rp, boolean blocking, int seq) {
        int status = 0;
        Serializable result;
        try {
            ReqHandler h = server.getHandler(rp.getMagic());
            if (h == null) {
                throw new ServiceException(ServiceException.BAD_SERVICE_IMPLEMENTATION, "no handler for type " + rp.getMagic());
            }
            result = h.process(rp, this);
        } catch (ServiceException e) {
            status = 1;
            result = e;
        } catch (Throwable t) {
            log.warn(getName() + ": type " + rp.getMagic() + " failed", t);
            status = 1;
            // Any other throwable, such as a bad cast in a handler, is logged and sent back as a
            // generic failure (code 1000) with its text.
            result = new ServiceException(ServiceException.GENERIC, t.toString());
        }
        if (blocking) {
            reply(seq, status, result);
        } else if (status != 0) {
            log.warn(getName() + ": non-blocking type " + rp.getMagic() + ": " + result);
        }
    }

    private synchronized void reply(int seq, int status, Serializable result) {
        WPacket wp = new WPacket();
        try {
            wp.writeSerializable(result);
        } catch (IllegalArgumentException e) {
            // A result that cannot be written is replaced by a generic failure, and the status
            // turns to failure.
            status = 1;
            wp = new WPacket();
            wp.writeSerializable(new ServiceException(ServiceException.GENERIC, e.toString()));
        }
        byte[] b = wp.getBytes();
        try {
            // The length covers the 4-byte sequence and the status byte before the body, so a
            // 40-byte body gives 45.
            out.writeInt(5 + b.length);
            out.writeInt(seq);
            out.writeByte(status);
            out.write(b);
            out.flush();
        } catch (IOException e) {
            log.info(getName() + ": reply failed: " + e);
        }
    }
}
