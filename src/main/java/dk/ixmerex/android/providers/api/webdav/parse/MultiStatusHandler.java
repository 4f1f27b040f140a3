/*
 * Fills a MultiStatus from SAX events. The multistatus start tag creates the container, and each
 * response start tag creates a new DavResponse. End tags copy the buffered text into the current
 * response, and the response end tag appends that response to the container. Six property elements
 * map onto PropertyName keys, a collection element counts only inside resourcetype, and the href
 * is stored both parsed and raw. Text is cleared at every start tag, so each end tag sees only
 * content after the last opening tag.
 */
package dk.ixmerex.android.providers.api.webdav.parse;

import dk.ixmerex.android.providers.api.webdav.model.DavResponse;
import dk.ixmerex.android.providers.api.webdav.model.MultiStatus;
import dk.ixmerex.android.providers.api.webdav.model.PropertyName;
import dk.ixmerex.android.providers.api.webdav.model.PropertyValue;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MultiStatusHandler extends DefaultHandler {

    private StringBuffer text = new StringBuffer();
    private MultiStatus multiStatus;
    private DavResponse response;
    /**
     * Set between resourcetype tags so that a collection element anywhere else does not mark the
     * response as a collection.
     */
    boolean inResourceType;

    @Override
    public void startElement(String uri, String local, String name, Attributes attrs) {
        text.setLength(0);
        if (local.equalsIgnoreCase("multistatus")) {
            multiStatus = new MultiStatus();
        }
        else if (local.equalsIgnoreCase("response")) {
            response = new DavResponse();
        }
        else if (local.equalsIgnoreCase("resourcetype")) {
            inResourceType = true;
        }
    }

    @Override
    public void endElement(String uri, String local, String name) {
        if (local.equalsIgnoreCase("href")) {
            response.setHref(text.toString());
            response.hrefText = text.toString();
        }
        if (local.equalsIgnoreCase("creationdate")) {
            // A repeated property element replaces the earlier value, since the map keeps one
            // value per key.
            response.properties.put(PropertyName.CreationDate, new PropertyValue((text.toString())));
        }
        else if (local.equalsIgnoreCase("getcontenttype")) {
            response.properties.put(PropertyName.ContentType, new PropertyValue((text.toString())));
        }
        else if (local.equalsIgnoreCase("getcontentlength")) {
            response.properties.put(PropertyName.ContentLength, new PropertyValue((text.toString())));
        }
        else if (local.equalsIgnoreCase("getetag")) {
            response.properties.put(PropertyName.ETag, new PropertyValue((text.toString())));
        }
        else if (local.equalsIgnoreCase("displayname")) {
            response.properties.put(PropertyName.DisplayName, new PropertyValue((text.toString())));
        }
        else if (local.equalsIgnoreCase("getlastmodified")) {
            response.properties.put(PropertyName.LastModified, new PropertyValue((text.toString())));
        }
        else if (local.equalsIgnoreCase("collection") && inResourceType) {
            response.collection = true;
        }
        else if (local.equalsIgnoreCase("status")) {
            // Only the first non-empty status is kept; with status texts HTTP/1.1 200 OK then
            // HTTP/1.1 404 Not Found in one response, the first stays.
            if (response.status == null || response.status.length() == 0) {
                response.status = text.toString();
            }
        }
        else if (local.equalsIgnoreCase("resourcetype")) {
            inResourceType = false;
        }
        else if (local.equalsIgnoreCase("response")) {
            multiStatus.responses.add(response);
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {
        text.append(ch, start, length);
    }

    public MultiStatus getMultiStatus() {
        return multiStatus;
    }
}
