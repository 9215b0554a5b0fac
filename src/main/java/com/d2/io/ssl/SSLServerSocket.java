/*
 * Listens on a TCP port and returns each accepted connection as a server-mode SSLSocket that
 * shares this context; no handshake runs here.
 */
package com.d2.io.ssl;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSLServerSocket extends ServerSocket
{
    private SSLContext        mContext;
	private static Log m_log = LogFactory.getLog(SSLServerSocket.class);

    protected SSLServerSocket(int port, SSLContext context)
        throws IOException
    {
        super(port);
        mContext = context;
        m_log.info("Secure server socket created!");
    }

    public Socket accept() throws IOException
    {
        SSLSocket socket = new SSLSocket(mContext);
        socket.setClientSocket(false);
        // implAccept attaches the incoming connection to the prepared socket, and its handshake
        // waits until a stream is first requested.
        super.implAccept(socket);
        return(socket);
    }
}
