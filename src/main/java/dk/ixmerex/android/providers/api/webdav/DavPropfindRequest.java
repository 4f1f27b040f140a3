/*
 * A PROPFIND request whose fixed XML body asks for display name, content length and type,
 * last-modified and creation dates, resource type and ETag. The constructor sets Depth to 1, so
 * the server describes the resource and its direct children. setDepth can change that later,
 * because setHeader replaces the existing header.
 */
package dk.ixmerex.android.providers.api.webdav;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.StringEntity;

public class DavPropfindRequest extends HttpEntityEnclosingRequestBase {

    private static final String BODY = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:prop>"
            + "<D:displayname/><D:getcontentlength/><D:getcontenttype/><D:getlastmodified/>"
            + "<D:creationdate/><D:resourcetype/><D:getetag/>"
            + "</D:prop></D:propfind>";

    public DavPropfindRequest(URI uri) throws UnsupportedEncodingException {
        setURI(uri);
        setDepth("1");
        // The body is sent as UTF-8 text/xml; an UnsupportedEncodingException from building it
        // propagates to the caller.
        StringEntity entity = new StringEntity(BODY, "UTF-8");
        entity.setContentType("text/xml; charset=utf-8");
        setEntity(entity);
    }

    public void setDepth(String depth) {
        setHeader("Depth", depth);
    }

    @Override
    public String getMethod() {
        return "PROPFIND";
    }
}
