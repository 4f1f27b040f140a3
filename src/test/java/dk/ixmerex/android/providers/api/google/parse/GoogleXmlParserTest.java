/*
 * Checks that GoogleXmlParser turns a Documents List Atom feed into a DocsFeed and an account
 * metadata entry into an AccountInfo, and that it returns null for truncated XML. Each test wraps
 * a fixed XML string as a UTF-8 stream through stream(), passes it to parseFeed or parseAbout, and
 * asserts on the result. The feed test covers the links chosen by their rel, the two entries
 * turned into ProviderFile objects in document order, and their ids, dates, sizes, content types
 * and download URLs.
 */
package dk.ixmerex.android.providers.api.google.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dk.ixmerex.android.providers.api.google.parse.model.xml.AccountInfo;
import dk.ixmerex.android.providers.api.google.parse.model.xml.DocsFeed;
import dk.ixmerex.android.providers.file.ProviderFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric because a parse error is logged through android.util.Log
@RunWith(RobolectricTestRunner.class)
public class GoogleXmlParserTest {

    /**
     * The feed holds two entries: a folder (category term #folder, quotaBytesUsed 0) and then a
     * file (term #file, 5242880 bytes, which is 5 MiB, of type video/mp4). Attribute values carry
     * XML entities such as &quot; and &amp;, so the asserts also check that entities are decoded.
     * Of the five feed links, only rel='next' and the #resumable-create-media link are asserted.
     */
    private static final String FEED = "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'"
            + " xmlns:docs='http://schemas.google.com/docs/2007' xmlns:gd='http://schemas.google.com/g/2005'"
            + " gd:etag='W/&quot;DUMFR3YyfCt7ImA9WxNTFU0.&quot;'>\n"
            + "<id>https://docs.google.com/feeds/default/private/full/folder%3Aroot/contents</id>\n"
            + "<updated>2013-05-01T10:00:00.000Z</updated>\n"
            + "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/docs/2007#item' label='item'/>\n"
            + "<title>Available Documents - user@example.com</title>\n"
            + "<link rel='http://schemas.google.com/g/2005#feed' type='application/atom+xml' href='https://docs.google.com/feeds/default/private/full/folder%3Aroot/contents'/>\n"
            + "<link rel='http://schemas.google.com/g/2005#post' type='application/atom+xml' href='https://docs.google.com/feeds/default/private/full/folder%3Aroot/contents'/>\n"
            + "<link rel='http://schemas.google.com/g/2005#resumable-create-media' type='application/atom+xml' href='https://docs.google.com/feeds/upload/create-session/default/private/full/folder%3Aroot/contents'/>\n"
            + "<link rel='self' type='application/atom+xml' href='https://docs.google.com/feeds/default/private/full/folder%3Aroot/contents'/>\n"
            + "<link rel='next' type='application/atom+xml' href='https://docs.google.com/feeds/default/private/full/folder%3Aroot/contents?start-key=EAEaFgoSAAL&amp;max-results=100'/>\n"
            + "<author><name>user</name><email>user@example.com</email></author>\n"
            + "<openSearch:startIndex>1</openSearch:startIndex>\n"
            + "<entry gd:etag='&quot;HhMOFgxXHit7ImBr&quot;'>\n"
            + "<id>https://docs.google.com/feeds/id/folder%3A0B1</id>\n"
            + "<published>2013-04-01T09:30:00.000Z</published>\n"
            + "<updated>2013-04-02T11:45:10.000Z</updated>\n"
            + "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/docs/2007#folder' label='folder'/>\n"
            + "<title>Holiday</title>\n"
            + "<content type='application/atom+xml;type=feed' src='https://docs.google.com/feeds/default/private/full/folder%3A0B1/contents'/>\n"
            + "<link rel='http://schemas.google.com/docs/2007#parent' type='application/atom+xml' href='https://docs.google.com/feeds/default/private/full/folder%3Aroot' title='My Drive'/>\n"
            + "<link rel='alternate' type='text/html' href='https://docs.google.com/folderview?id=0B1'/>\n"
            + "<link rel='edit' type='application/atom+xml' href='https://docs.google.com/feeds/default/private/full/folder%3A0B1'/>\n"
            + "<author><name>user</name><email>user@example.com</email></author>\n"
            + "<gd:resourceId>folder:0B1</gd:resourceId>\n"
            + "<docs:quotaBytesUsed>0</docs:quotaBytesUsed>\n"
            + "</entry>\n"
            + "<entry gd:etag='&quot;GVAPFBZbGCt7ImBr&quot;'>\n"
            + "<id>https://docs.google.com/feeds/id/file%3A0B2</id>\n"
            + "<published>2013-04-03T08:00:00.000Z</published>\n"
            + "<updated>2013-04-03T08:05:00.000Z</updated>\n"
            + "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/docs/2007#file' label='file'/>\n"
            + "<title>clip.mp4</title>\n"
            + "<content type='video/mp4' src='https://doc-0s-docs.googleusercontent.com/docs/securesc/abc/clip?e=download&amp;gd=true'/>\n"
            + "<link rel='http://schemas.google.com/docs/2007#parent' type='application/atom+xml' href='https://docs.google.com/feeds/default/private/full/folder%3Aroot' title='My Drive'/>\n"
            + "<link rel='edit-media' type='video/mp4' href='https://docs.google.com/feeds/default/media/file%3A0B2'/>\n"
            + "<author><name>user</name><email>user@example.com</email></author>\n"
            + "<gd:resourceId>file:0B2</gd:resourceId>\n"
            + "<docs:md5Checksum>d41d8cd98f00b204e9800998ecf8427e</docs:md5Checksum>\n"
            + "<docs:quotaBytesUsed>5242880</docs:quotaBytesUsed>\n"
            + "</entry>\n"
            + "</feed>\n";

    /**
     * Both quota values and the file upload limit need a long: 16106127360 (15 GiB) and
     * 10737418240 (10 GiB) are past the int maximum of 2147483647. The two maxUploadSize elements
     * differ only in their kind attribute, document at 10485760 and file at 10737418240.
     */
    private static final String METADATA = "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<entry xmlns='http://www.w3.org/2005/Atom' xmlns:docs='http://schemas.google.com/docs/2007'"
            + " xmlns:gd='http://schemas.google.com/g/2005' gd:etag='W/&quot;AkYNRnc_eSt7ImA9WxBUFks.&quot;'>\n"
            + "<id>https://docs.google.com/feeds/metadata/user%40example.com</id>\n"
            + "<updated>2013-05-01T10:00:00.000Z</updated>\n"
            + "<category scheme='http://schemas.google.com/g/2005#kind' term='http://schemas.google.com/docs/2007#metadata'/>\n"
            + "<title>Metadata - user@example.com</title>\n"
            + "<link rel='self' type='application/atom+xml' href='https://docs.google.com/feeds/metadata/default'/>\n"
            + "<author><name>Jane Doe</name><email>user@example.com</email></author>\n"
            + "<gd:quotaBytesTotal>16106127360</gd:quotaBytesTotal>\n"
            + "<gd:quotaBytesUsed>1073741824</gd:quotaBytesUsed>\n"
            + "<docs:quotaBytesUsedInTrash>0</docs:quotaBytesUsedInTrash>\n"
            + "<docs:importFormat source='application/msword' target='application/vnd.google-apps.document'/>\n"
            + "<docs:feature><docs:featureName>ocr</docs:featureName><docs:featureRate>0.25</docs:featureRate></docs:feature>\n"
            + "<docs:maxUploadSize kind='document'>10485760</docs:maxUploadSize>\n"
            + "<docs:maxUploadSize kind='file'>10737418240</docs:maxUploadSize>\n"
            + "</entry>\n";

    /**
     * Encodes as UTF-8 to match the encoding named in each XML prolog.
     */
    private static InputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsesDocsFeed() {
        DocsFeed feed = GoogleXmlParser.parseFeed(stream(FEED));

        // The expected value has a plain & where the attribute had &amp;, so nextLink holds the
        // decoded href.
        assertEquals("https://docs.google.com/feeds/default/private/full/folder%3Aroot/contents?start-key=EAEaFgoSAAL&max-results=100", feed.nextLink);
        // The #post and #feed links share one href, but the resumable-create-media link points at
        // an upload/create-session URL, so this assert shows which rel was picked.
        assertEquals("https://docs.google.com/feeds/upload/create-session/default/private/full/folder%3Aroot/contents", feed.resumableCreateLink);
        assertEquals(2, feed.entries.size());

        ProviderFile folder = feed.entries.get(0);
        assertEquals("Holiday", folder.getName());
        assertTrue(folder.isDirectory());
        // The string id is the gd:resourceId text "folder:0B1", not the longer <id> URL.
        assertEquals("folder:0B1", folder.getStringId());
        // The expected instant is the <updated> value, not <published> (2013-04-01T09:30); the
        // .000Z fraction parses to whole milliseconds.
        assertEquals(Instant.parse("2013-04-02T11:45:10Z").toEpochMilli(), folder.getModified().getTime());

        ProviderFile file = feed.entries.get(1);
        assertEquals("clip.mp4", file.getName());
        assertFalse(file.isDirectory());
        // For a file, getPath also returns the resourceId.
        assertEquals("file:0B2", file.getPath());
        // The size comes from docs:quotaBytesUsed, because the entry has no other size element.
        assertEquals(5242880L, file.getSize());
        assertEquals("video/mp4", file.getContentType());
        // The content URL is the src attribute of <content>, with &amp; decoded to &.
        assertEquals("https://doc-0s-docs.googleusercontent.com/docs/securesc/abc/clip?e=download&gd=true", file.getContentPath());
    }

    @Test
    public void parsesMetadata() {
        AccountInfo info = GoogleXmlParser.parseAbout(stream(METADATA));

        // The name is the author's <name>, not the <title> text.
        assertEquals("Jane Doe", info.name);
        assertEquals("user@example.com", info.email);
        assertEquals(16106127360L, info.quotaBytesTotal);
        assertEquals(1073741824L, info.quotaBytesUsed);
        // maxFileSize takes the kind='file' limit (10737418240) and not the kind='document' one
        // (10485760).
        assertEquals(10737418240L, info.maxFileSize);
    }

    @Test
    public void returnsNullForTruncatedFeed() {
        // The input stops inside <title> with no closing tags; the parser is expected to return
        // null instead of throwing.
        assertNull(GoogleXmlParser.parseFeed(stream("<feed xmlns='http://www.w3.org/2005/Atom'><entry><title>x")));
    }
}
