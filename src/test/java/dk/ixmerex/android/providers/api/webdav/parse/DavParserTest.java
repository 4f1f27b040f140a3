/*
 * Checks that DavParser.parse turns a WebDAV multistatus body into a MultiStatus with one
 * DavResponse per response element, in order. Each response keeps its href both as raw text and as
 * a decoded URI, a collection flag from resourcetype, the status line, the last-modified date and
 * the content length. The second test checks that truncated XML gives null and that
 * DateUtils.parseDate gives null for a format it does not accept.
 */
package dk.ixmerex.android.providers.api.webdav.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dk.ixmerex.android.providers.api.webdav.DateUtils;
import dk.ixmerex.android.providers.api.webdav.model.DavResponse;
import dk.ixmerex.android.providers.api.webdav.model.MultiStatus;
import dk.ixmerex.android.providers.api.webdav.model.PropertyName;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import org.junit.Test;

public class DavParserTest {

    // Depth 1 PROPFIND answer as Apache mod_dav sends it: the folder itself, then one file
    private static final String MULTISTATUS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<D:multistatus xmlns:D=\"DAV:\" xmlns:ns0=\"DAV:\">\n"
            + "<D:response xmlns:lp1=\"DAV:\" xmlns:lp2=\"http://apache.org/dav/props/\">\n"
            + "<D:href>/dav/music/</D:href>\n"
            + "<D:propstat>\n"
            + "<D:prop>\n"
            + "<lp1:resourcetype><D:collection/></lp1:resourcetype>\n"
            + "<lp1:creationdate>2024-06-03T10:15:30Z</lp1:creationdate>\n"
            + "<lp1:getlastmodified>Mon, 03 Jun 2024 10:15:30 GMT</lp1:getlastmodified>\n"
            + "<lp1:getetag>\"1000-61a7a4d0c3a80\"</lp1:getetag>\n"
            + "<D:getcontenttype>httpd/unix-directory</D:getcontenttype>\n"
            + "</D:prop>\n"
            + "<D:status>HTTP/1.1 200 OK</D:status>\n"
            + "</D:propstat>\n"
            + "<D:propstat>\n"
            + "<D:prop>\n"
            + "<ns0:displayname/>\n"
            + "</D:prop>\n"
            + "<D:status>HTTP/1.1 404 Not Found</D:status>\n"
            + "</D:propstat>\n"
            + "</D:response>\n"
            + "<D:response xmlns:lp1=\"DAV:\" xmlns:lp2=\"http://apache.org/dav/props/\">\n"
            + "<D:href>/dav/music/My%20Song.mp3</D:href>\n"
            + "<D:propstat>\n"
            + "<D:prop>\n"
            + "<lp1:resourcetype/>\n"
            + "<lp1:creationdate>2024-06-04T08:01:02Z</lp1:creationdate>\n"
            + "<lp1:getcontentlength>4404019</lp1:getcontentlength>\n"
            + "<lp1:getlastmodified>Tue, 04 Jun 2024 08:01:02 GMT</lp1:getlastmodified>\n"
            + "<lp1:getetag>\"433333-61a8c1f2b7e80\"</lp1:getetag>\n"
            + "<lp2:executable>F</lp2:executable>\n"
            + "<D:getcontenttype>audio/mpeg</D:getcontenttype>\n"
            + "</D:prop>\n"
            + "<D:status>HTTP/1.1 200 OK</D:status>\n"
            + "</D:propstat>\n"
            + "<D:propstat>\n"
            + "<D:prop>\n"
            + "<ns0:displayname/>\n"
            + "</D:prop>\n"
            + "<D:status>HTTP/1.1 404 Not Found</D:status>\n"
            + "</D:propstat>\n"
            + "</D:response>\n"
            + "</D:multistatus>\n";

    private static InputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsesFolderAndFile() {
        // The body is parsed straight from the stream, with no HTTP layer involved.
        MultiStatus multiStatus = DavParser.parse(stream(MULTISTATUS));

        assertEquals(2, multiStatus.responses.size());

        DavResponse folder = multiStatus.responses.get(0);
        // hrefText keeps the href exactly as sent, while getHref() returns a URI whose path is
        // decoded (see the file's %20 below).
        assertEquals("/dav/music/", folder.hrefText);
        assertEquals("/dav/music/", folder.getHref().getPath());
        // resourcetype uses the lp1 prefix and collection uses D; both map to the DAV: namespace,
        // so the parser must match on the namespace rather than the prefix.
        assertTrue(folder.collection);
        // Each response has a 200 propstat and a 404 propstat for displayname; the expected status
        // is the 200 one.
        assertEquals("HTTP/1.1 200 OK", folder.status);
        // The expected instant is the RFC 1123 getlastmodified value, "Mon, 03 Jun 2024 10:15:30
        // GMT", converted to epoch milliseconds.
        assertEquals(Instant.parse("2024-06-03T10:15:30Z").toEpochMilli(), folder.getLastModified().getTime());
        // The folder has no getcontentlength, so the length is -1 rather than 0.
        assertEquals(-1, folder.getContentLength());

        DavResponse file = multiStatus.responses.get(1);
        assertEquals("/dav/music/My%20Song.mp3", file.hrefText);
        // %20 decodes to a space in the URI path.
        assertEquals("/dav/music/My Song.mp3", file.getHref().getPath());
        assertFalse(file.collection);
        assertEquals(4404019L, file.getContentLength());
        // The properties map is keyed by PropertyName, and each entry's value holds the element
        // text.
        assertEquals("audio/mpeg", file.properties.get(PropertyName.ContentType).value);
        assertEquals(Instant.parse("2024-06-04T08:01:02Z").toEpochMilli(), file.getLastModified().getTime());
    }

    @Test
    public void returnsNullForTruncatedResponse() {
        // The input is cut off inside <D:href>; parse returns null instead of throwing.
        assertNull(DavParser.parse(stream("<D:multistatus xmlns:D=\"DAV:\"><D:response><D:href>/dav/")));
        // A space-separated date without seconds fits neither the ISO form of creationdate nor the
        // RFC 1123 form of getlastmodified, so parseDate returns null.
        assertNull(DateUtils.parseDate("2024-06-04 08:01"));
    }
}
