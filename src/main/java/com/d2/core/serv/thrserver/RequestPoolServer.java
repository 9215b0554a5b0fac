/*
 * Accepts TCP connections and gives each one its own connection thread, which hands most requests
 * to a fixed pool that all connections share through execute. start must run before stop or
 * execute, because it creates both the socket and the pool.
 */
package com.d2.core.serv.thrserver;

import com.d2.util.PropsFile;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listens on prop "prefix.port" with one ConnThreadBase per connection; handlers run in a pool of
 * "prefix.threads" (default 10), ordered requests (magic 8) on the connection's thread.
 */
public class RequestPoolServer extends DefServer {
    private static final Log log = LogFactory.getLog(RequestPoolServer.class);

    private String prefix;
    private int port;
    private int threads;
    private ServerSocket serverSocket;
    private ExecutorService pool;

    public RequestPoolServer(String prefix, PropsFile props) {
        this.prefix = prefix;
        port = props.getInt(prefix + ".port");
        threads = props.getInt(prefix + ".threads", 10);
    }

    /** Binds the port and starts the accept thread, which keeps the process alive. */
    public void start() throws IOException {
        serverSocket = new ServerSocket(port);
        pool = Executors.newFixedThreadPool(threads);
        // The loop ends once stop closes the socket; the accept then in progress fails, and the
        // closed check keeps that failure out of the warnings.
        new Thread(prefix + "-accept") {
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        new ConnThreadBase(RequestPoolServer.this, serverSocket.accept()).start();
                    } catch (IOException e) {
                        if (!serverSocket.isClosed()) {
                            log.warn(prefix + " accept failed: " + e);
                        }
                    }
                }
            }
        }.start();
        log.info(prefix + " listening on port " + port);
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            log.warn(prefix + " close failed: " + e);
        }
        // shutdown lets queued requests finish but rejects new ones, so a connection still open
        // closes when it next hands a request to execute.
        pool.shutdown();
    }

    void execute(Runnable r) {
        pool.execute(r);
    }
}
