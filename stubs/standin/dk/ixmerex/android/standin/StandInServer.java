/*
 * Stand-in for the outside hosts the app talks to that this machine cannot reach: the update server
 * updates.example (and, as their issues come in, the retired cloud services' APIs and sign-in pages).
 * A test-only server (JDK HttpServer, built from stubs/standin as a test source, not part of the app)
 * on 127.0.0.1:80. The app's URLs stay as written: the test JVM's hosts file
 * (-Djdk.net.hosts.file=src/test/resources/hosts) maps those host names to 127.0.0.1. It serves plain
 * files: GET http://<host>/<path> answers the file <folder>/<host>/<path> of the folder start()
 * returns, which the tests write; a missing file is a 404.
 */
package dk.ixmerex.android.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInServer {
    private static HttpServer server;
    private static File folder;

    /** Starts the server once per JVM and returns the folder it serves, one subfolder per host name. */
    public static synchronized File start() throws IOException {
        if (server == null) {
            folder = Files.createTempDirectory("standin").toFile();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
            server.createContext("/", new FileHandler());
            server.start();
        }
        return folder;
    }

    static class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            File file = new File(new File(folder, host), exchange.getRequestURI().getPath());
            if (!exchange.getRequestMethod().equals("GET") || host.isEmpty() || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            OutputStream out = exchange.getResponseBody();
            try {
                Files.copy(file.toPath(), out);
            } finally {
                out.close();
            }
        }
    }
}
