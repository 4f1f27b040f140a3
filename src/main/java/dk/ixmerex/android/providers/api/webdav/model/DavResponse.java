/*
 * Holds one WebDAV response parsed from a multistatus body. It keeps the href both as a URI and as
 * raw text, along with a status line, a collection flag and a map of property values keyed by
 * PropertyName. The getters turn raw property text into typed values on each call.
 */
package dk.ixmerex.android.providers.api.webdav.model;

import dk.ixmerex.android.providers.api.webdav.DateUtils;
import dk.ixmerex.android.providers.util.AppLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;

public class DavResponse {
    public URI href;
    public String status;
    public String hrefText;
    public boolean collection;
    public HashMap<PropertyName, PropertyValue> properties = new HashMap<PropertyName, PropertyValue>();

    public DavResponse() {
    }

    /**
     * On a URISyntaxException the warning is logged and href keeps its previous value, which is
     * null on a fresh object.
     */
    public void setHref(String href) {
        try {
            this.href = new URI(href);
        } catch (URISyntaxException e) {
            AppLog.warn("Response", String.format("Failed to parse href string from path %s", href));
        }
    }

    public URI getHref() {
        return this.href;
    }

    public Date getLastModified() {
        return properties.containsKey(PropertyName.LastModified) ? DateUtils.parseDate(properties.get(PropertyName.LastModified).value) : null;
    }

    public long getContentLength() {
        // Returns -1 when the length is absent, empty or not a number; for example, text 2048
        // gives 2048, and text abc gives -1 with a warning.
        long result = -1;
        if (properties.containsKey(PropertyName.ContentLength)
                && properties.get(PropertyName.ContentLength).value.length() != 0) {
            try {
                result = Long.parseLong(properties.get(PropertyName.ContentLength).value);
            } catch (NumberFormatException ex) {
                AppLog.warn("Response", String.format("Failed to parse content length %s", properties.get(PropertyName.ContentLength).value));
            }
        }
        return result;
    }
}
