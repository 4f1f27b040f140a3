/*
 * Binds a ServerSocket to the port on all interfaces, then loops on accept and hands each client
 * to a MediaServerConnection on a new thread. close() can run from another thread before, during
 * or after the bind. The closed flag and serverSocket are read and written under this object's
 * lock, so a close that comes first makes run close the newly bound socket and return. An
 * IOException after close counts as normal shutdown; any other IOException stops the owning
 * service through stopSelf.
 */
package dk.ixmerex.android.cloudcaster.server;

import dk.ixmerex.android.util.AppLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

// Accepts the media server's connections on all interfaces and serves each on its own thread
class MediaServerListener implements Runnable {

    final MediaServerService service;
    final int port;
    private ServerSocket serverSocket;
    private boolean closed;

    MediaServerListener(MediaServerService service, int port) {
        this.service = service;
        this.port = port;
    }

    @Override
    public void run() {
        try {
            ServerSocket socket = new ServerSocket();
            try {
                // Address reuse lets a restarted service bind the port again while old connections
                // are still in TIME_WAIT.
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(port));
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            synchronized (this) {
                serverSocket = socket;
                if (closed) {
                    socket.close();
                    return;
                }
            }
            AppLog.info("MediaServerService", "Media server listening on port " + port);
            while (true) {
                // accept blocks until a client connects, or until close() closes the socket, which
                // throws and ends the loop.
                Socket client = socket.accept();
                new Thread(null, new MediaServerConnection(client), "MediaServerConnection").start();
            }
        } catch (IOException e) {
            synchronized (this) {
                if (closed) {
                    return;
                }
            }
            AppLog.error("MediaServerService", "Media server stopped", e);
            service.stopSelf();
        }
    }

    synchronized void close() {
        closed = true;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                AppLog.error("MediaServerService", "Error closing the media server socket", e);
            }
        }
    }
}
