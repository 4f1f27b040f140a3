/*
 * Builds an Apache DefaultHttpClient over a ReapingConnManager whose scheme registry starts with
 * plain http on port 80 and the default SSLSocketFactory for https. Construction goes only through
 * create, which also adds a RequestLogInterceptor holding the client. enableSecureSocketFactory
 * and trustSelfSignedCertificates later replace the https scheme in that same registry, reusing
 * the port chosen at creation, so the factory registered last serves new https connections.
 * release shuts the shared connection manager down. describeRequest is static, needs no client,
 * and renders a request as a curl command line.
 */
package dk.ixmerex.android.providers.rest;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/** An HttpClient on a reaping thread-safe connection manager, whose https scheme can be switched to SNI or to also trusting self-signed certificates that name the host. */
public final class HttpClientWrapper extends DefaultHttpClient {

    TagLogger logger;
    /**
     * Default port for every https scheme registered on this client, fixed in create.
     */
    private final int httpsPort;

    private HttpClientWrapper(ReapingConnManager manager, HttpParams params, int httpsPort) {
        super(manager, params);
        this.httpsPort = httpsPort;
    }

    public static HttpClientWrapper create(HttpParams params, int port) {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // 0 and 80 both fall back to 443; any other value is used as is, e.g. 8443 registers https
        // on 8443.
        int httpsPort = port == 0 || port == 80 ? 443 : port;
        registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), httpsPort));
        // The manager and the client share params and this registry, so later registry changes
        // reach the manager.
        HttpClientWrapper client = new HttpClientWrapper(new ReapingConnManager(params, registry), params, httpsPort);
        // Added after construction because the interceptor takes the finished client.
        client.addRequestInterceptor(new RequestLogInterceptor(client));
        return client;
    }

    public void enableSecureSocketFactory() {
        // Registering another Scheme named https replaces the previous one, so whichever of these
        // two methods runs last wins.
        getConnectionManager().getSchemeRegistry().register(new Scheme("https", new TlsSniSocketFactory(), httpsPort));
    }

    public void trustSelfSignedCertificates() {
        getConnectionManager().getSchemeRegistry().register(new Scheme("https", new TrustAllSocketFactory(), httpsPort));
    }

    public void release() {
        getConnectionManager().shutdown();
    }

    /** The request as a curl command line. */
    public static String describeRequest(HttpUriRequest request, boolean logAuthToken) {
        // Example: a GET with one Accept header and logAuthToken false gives curl -X GET --header
        // "Accept: ..." followed by the quoted URI.
        StringBuilder builder = new StringBuilder("curl -X ").append(request.getMethod());
        for (Header header : request.getAllHeaders()) {
            // Header names compare case-insensitively, so authorization or COOKIE headers are
            // dropped too.
            if (!logAuthToken && ("Authorization".equalsIgnoreCase(header.getName()) || "Cookie".equalsIgnoreCase(header.getName()))) {
                continue;
            }
            builder.append(" --header \"").append(header.toString().trim()).append("\"");
        }
        return builder.append(" \"").append(request.getURI()).append("\"").toString();
    }

    /**
     * Serves as both the socket factory and, through its own SSLContext, the trust manager that
     * judges every server chain in its handshakes.
     */
    static final class TrustAllSocketFactory implements LayeredSocketFactory, X509TrustManager {
        private final javax.net.ssl.SSLSocketFactory factory;
        private final X509TrustManager systemTrust;

        TrustAllSocketFactory() {
            try {
                TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustFactory.init((KeyStore) null);
                // Keeps the platform's default X509 trust manager for chains that are not
                // self-signed.
                systemTrust = (X509TrustManager) trustFactory.getTrustManagers()[0];
                SSLContext context = SSLContext.getInstance("TLS");
                // Registering this object means each handshake calls checkServerTrusted below.
                context.init(null, new TrustManager[] { this }, null);
                factory = context.getSocketFactory();
            } catch (Exception ex) {
                // Setup failures surface as an unchecked exception from the constructor, so
                // trustSelfSignedCertificates throws instead of registering a half-built factory.
                throw new IllegalStateException(ex);
            }
        }

        public Socket createSocket() throws IOException {
            return factory.createSocket();
        }

        public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
            // A null socket means a new one comes from the TLS factory; either way the host name
            // is checked before the socket is handed back.
            Socket socket = sock != null ? sock : createSocket();
            socket.connect(new java.net.InetSocketAddress(host, port));
            return verifyHost(socket, host);
        }

        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS over an already connected socket, such as a tunnel, and checks the host
            // the same way.
            return verifyHost(factory.createSocket(socket, host, port, autoClose), host);
        }

        private static Socket verifyHost(Socket socket, String host) throws IOException {
            // getSession runs the handshake if it has not happened yet; on a name mismatch the
            // socket is closed before the exception, so no connection is returned.
            if (!TlsSniSocketFactory.hostnameVerifier.verify(host, ((SSLSocket) socket).getSession())) {
                socket.close();
                throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
            }
            return socket;
        }

        public boolean isSecure(Socket socket) {
            return socket instanceof SSLSocket;
        }

        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        // a certificate that signs itself, or a chain the system trusts
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // Verifying the leaf with its own public key succeeds only when it signed itself.
                chain[0].verify(chain[0].getPublicKey());
            } catch (Exception notSelfSigned) {
                // Otherwise the system trust manager decides and throws CertificateException for
                // chains it rejects.
                systemTrust.checkServerTrusted(chain, authType);
            }
            // Runs after both branches, so an expired or not yet valid leaf fails even when
            // self-signed.
            chain[0].checkValidity();
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
