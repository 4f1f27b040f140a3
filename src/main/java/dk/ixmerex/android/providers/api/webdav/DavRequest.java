package dk.ixmerex.android.providers.api.webdav;

import java.net.URI;

import org.apache.http.client.methods.HttpRequestBase;

public class DavRequest extends HttpRequestBase {

    public DavRequest(URI uri) {
        setURI(uri);
    }

    @Override
    public String getMethod() {
        return "MKCOL";
    }
}
