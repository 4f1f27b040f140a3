/*
 * Stand-in for Cling's org.fourthline.cling.transport.impl.apache.StreamServerImpl (Cling, not served; jupnp
 * dropped the Apache transport and its own stream servers need Jetty or an OSGi HttpService): the HTTP server
 * that receives the TCP streams (GENA events, descriptor requests) for the router, written on the JDK's
 * com.sun.net.httpserver and jupnp's HttpExchangeUpnpStream.
 */
package org.jupnp.transport.impl.apache;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.logging.Logger;

import org.jupnp.model.message.Connection;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.HttpExchangeUpnpStream;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.StreamServer;

public class StreamServerImpl implements StreamServer<StreamServerConfigurationImpl> {

    private static final Logger log = Logger.getLogger(StreamServerImpl.class.getName());

    protected final StreamServerConfigurationImpl configuration;
    protected HttpServer server;

    public StreamServerImpl(StreamServerConfigurationImpl configuration) {
        this.configuration = configuration;
    }

    @Override
    public synchronized void init(InetAddress bindAddress, Router router) throws InitializationException {
        try {
            server = HttpServer.create(new InetSocketAddress(bindAddress, configuration.getListenPort()), 0);
            server.createContext("/", new RequestHttpHandler(router));
            log.info("Created server (for receiving TCP streams) on: " + server.getAddress());
        } catch (Exception ex) {
            throw new InitializationException("Could not initialize " + getClass().getSimpleName() + ": " + ex, ex);
        }
    }

    @Override
    public synchronized int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public StreamServerConfigurationImpl getConfiguration() {
        return configuration;
    }

    /**
     * This run returns right after the server starts. Cling's apache StreamServerImpl instead
     * blocks in run and accepts connections until stop.
     */
    @Override
    public synchronized void run() {
        // Serves on the server's own thread
        server.start();
    }

    @Override
    public synchronized void stop() {
        if (server != null) {
            server.stop(1);
        }
    }

    static class RequestHttpHandler implements HttpHandler {

        final Router router;

        RequestHttpHandler(Router router) {
            this.router = router;
        }

        // Runs on the server's thread; the router processes the stream on its own executor
        @Override
        public void handle(HttpExchange httpExchange) throws IOException {
            router.received(new ExchangeUpnpStream(router, httpExchange));
        }
    }

    static class ExchangeUpnpStream extends HttpExchangeUpnpStream {

        ExchangeUpnpStream(Router router, HttpExchange httpExchange) {
            super(router.getProtocolFactory(), httpExchange);
        }

        @Override
        protected Connection createConnection() {
            return new HttpServerConnection(getHttpExchange());
        }
    }

    static class HttpServerConnection implements Connection {

        final HttpExchange exchange;

        HttpServerConnection(HttpExchange exchange) {
            this.exchange = exchange;
        }

        // The JDK webserver gives no access to the socket, so the connection counts as open
        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public InetAddress getRemoteAddress() {
            return exchange.getRemoteAddress() != null ? exchange.getRemoteAddress().getAddress() : null;
        }

        @Override
        public InetAddress getLocalAddress() {
            return exchange.getLocalAddress() != null ? exchange.getLocalAddress().getAddress() : null;
        }
    }
}
