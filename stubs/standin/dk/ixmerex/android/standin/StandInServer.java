/*
 * Stand-in for the outside hosts the app talks to that this machine cannot reach: the update server
 * updates.example and the retired cloud services' APIs and sign-in pages (one handler class per service,
 * registered by host name below). A test-only server (JDK HttpServer and HttpsServer, built from
 * stubs/standin as a test source, not part of the app) on 127.0.0.1:80 and 127.0.0.1:443. The app's URLs
 * stay as written: the test JVM's hosts file (-Djdk.net.hosts.file=src/test/resources/hosts) maps those
 * host names to 127.0.0.1. For TLS, trust() (called by start() and, before the first test, by surefire's
 * listener StandInTrust) makes a key pair with keytool (a SAN for every host in the hosts file) and the
 * JVM trusts it (javax.net.ssl.trustStore; start() also makes it the default SSLContext's).
 * A host without a handler gets plain files: GET http://<host>/<path> answers the file
 * <folder>/<host>/<path> of the folder start() returns, which the tests write; a missing file is a 404.
 */
package dk.ixmerex.android.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {
    private static final String PASSWORD = "standin";
    private static final Map<String, HttpHandler> handlers = new HashMap<String, HttpHandler>();
    private static HttpServer server;
    private static HttpsServer httpsServer;
    private static File folder;

    /** The services: one line each, the handler (serving its own folder under the root) and its hosts. */
    private static void registerAll(File root) {
        register(new BoxApi(new File(root, "box")), "api.box.com", "www.box.com");
        register(new GoogleApi(new File(root, "google")), "www.googleapis.com", "accounts.google.com", "docs.google.com",
                "drive.google.com");
        register(new LiveApi(new File(root, "skydrive")), "apis.live.net", "oauth.live.com", "skydrive.live.com");
        register(new DropboxApi(new File(root, "dropbox")), "api.dropbox.com", "api-content.dropbox.com", "www.dropbox.com");
        register(new CopyApi(new File(root, "copy")), "api.copy.com", "www.copy.com");
        register(new SugarSyncService(new File(root, "sugarsync")), "api.sugarsync.com");
        register(new UbuntuOneApi(new File(root, "ubuntuone")), "one.ubuntu.com", "files.one.ubuntu.com", "login.ubuntu.com");
        register(new BitcasaApi(new File(root, "bitcasa")), "developer.api.bitcasa.com");
    }

    /** Sends the requests for these host names to the handler (on both ports). */
    public static synchronized void register(HttpHandler handler, String... hosts) {
        for (String host : hosts) {
            handlers.put(host, handler);
        }
    }

    /**
     * Starts the servers once per JVM and returns the root folder: the handlers serve its subfolders
     * (box/, google/, skydrive/, ...), hosts without a handler their files in <root>/<host>/.
     * Robolectric loads this class once per sandbox: a second sandbox finds the running servers through
     * the system property and uses their folder.
     */
    public static synchronized File start() throws IOException {
        if (folder == null && System.getProperty("standin.folder") != null) {
            folder = new File(System.getProperty("standin.folder"));
        }
        if (folder == null) {
            File root = Files.createTempDirectory("standin").toFile();
            registerAll(root);
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            server = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            server.createContext("/", new Dispatcher());
            server.setExecutor(Executors.newCachedThreadPool(new Daemons()));
            server.start();
            SSLContext context = serverContext();
            httpsServer = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(context));
            httpsServer.createContext("/", new Dispatcher());
            httpsServer.setExecutor(Executors.newCachedThreadPool(new Daemons()));
            httpsServer.start();
            folder = root;
            System.setProperty("standin.folder", root.getPath());
        }
        return folder;
    }

    /**
     * Makes the key pair (keytool, a SAN for each host of the hosts file) once per JVM and names it the
     * JVM's trust store (javax.net.ssl.trustStore). start() calls it; StandInTrust (surefire's listener)
     * calls it before the first test, so that clients made before the server starts trust it too.
     */
    public static synchronized void trust() throws IOException {
        if (System.getProperty("standin.keystore") != null) {
            return;
        }
        // load the JDK's TLS classes now, before Robolectric puts Conscrypt first
        try {
            javax.net.ssl.SSLContext.getDefault().createSSLEngine();
        } catch (Exception ex) {
            throw new IOException(ex);
        }
        File dir = Files.createTempDirectory("standin-tls").toFile();
        List<String> names = new ArrayList<String>();
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "src/test/resources/hosts"));
        for (String line : Files.readAllLines(hosts.toPath())) {
            String[] fields = line.replaceFirst("#.*", "").trim().split("\\s+");
            for (int i = 1; i < fields.length; i++) {
                names.add("dns:" + fields[i]);
            }
        }
        names.add("ip:127.0.0.1");
        File keyStore = new File(dir, "standin.p12");
        File cert = new File(dir, "standin.crt");
        File trustStore = new File(dir, "truststore.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        keytool(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=CloudCaster stand-in", "-ext", "SAN=" + String.join(",", names),
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool(keytool, "-exportcert", "-alias", "standin", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                "-file", cert.getPath());
        keytool(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(),
                "-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("standin.keystore", keyStore.getPath());
    }

    /** The server's side: the key pair trust() made; the client side (the default SSLContext and HttpsURLConnection's) trusts it. */
    private static SSLContext serverContext() throws IOException {
        trust();
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(load(new File(System.getProperty("standin.keystore"))), PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);

            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(load(new File(System.getProperty("javax.net.ssl.trustStore"))));
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, trust.getTrustManagers(), null);
            SSLContext.setDefault(clientContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
            return context;
        } catch (Exception ex) {
            throw new IOException("TLS setup failed", ex);
        }
    }

    private static KeyStore load(File file) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            store.load(in, PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        return store;
    }

    private static void keytool(String... command) throws IOException {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            byte[] output = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output, "UTF-8"));
            }
        } catch (InterruptedException ex) {
            throw new IOException(ex);
        }
    }

    /** Hands each request to its host's handler, else serves the host's plain files. */
    static class Dispatcher implements HttpHandler {
        private final HttpHandler files = new FileHandler();

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            HttpHandler handler;
            synchronized (StandInServer.class) {
                handler = handlers.get(Http.host(exchange));
            }
            try {
                (handler != null ? handler : files).handle(exchange);
            } catch (RuntimeException ex) {
                ex.printStackTrace();
                Http.send(exchange, 500, "text/plain", String.valueOf(ex));
            } finally {
                exchange.close();
            }
        }
    }

    static class FileHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String host = Http.host(exchange);
            File file = new File(new File(folder, host), exchange.getRequestURI().getPath());
            // Only a GET of an existing file gets an answer. Any other method, an empty host, or a
            // path with no file behind it gets a 404 with no body, whatever the real host would
            // answer.
            if (!exchange.getRequestMethod().equals("GET") || host.isEmpty() || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Http.sendFile(exchange, file);
        }
    }

    static class Daemons implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "standin");
            thread.setDaemon(true);
            return thread;
        }
    }
}
