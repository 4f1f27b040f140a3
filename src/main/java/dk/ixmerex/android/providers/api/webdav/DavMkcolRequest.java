/*
 * An HTTP request with the MKCOL method and no body, aimed at the given URI to create a WebDAV
 * collection there.
 */
package dk.ixmerex.android.providers.api.webdav;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class DavMkcolRequest extends HttpRequestBase {

    public DavMkcolRequest(URI uri) {
        setURI(uri);
    }

    @Override
    public String getMethod() {
        return "MKCOL";
    }
}
