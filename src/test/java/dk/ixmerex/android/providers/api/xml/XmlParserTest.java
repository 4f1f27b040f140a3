/*
 * Checks that XmlParser maps a folder-contents listing and a user record onto typed model objects,
 * and returns null for a truncated listing. parseCollections returns a FileListing whose items mix
 * Collection and FileInfo objects in document order. parseUser returns a UserInfo with the quota
 * figures and the account's folder URLs.
 */
package dk.ixmerex.android.providers.api.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dk.ixmerex.android.providers.api.storage.xml.model.Collection;
import dk.ixmerex.android.providers.api.storage.xml.model.FileInfo;
import dk.ixmerex.android.providers.api.storage.xml.model.FileListing;
import dk.ixmerex.android.providers.api.storage.xml.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XmlParserTest {

    private static final String FOLDER_CONTENTS = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<collectionContents start=\"0\" hasMore=\"false\" end=\"1\">\n"
            + "  <collection type=\"folder\">\n"
            + "    <displayName>Holiday</displayName>\n"
            + "    <ref>https://api.sugarsync.com/folder/:sc:566494:5</ref>\n"
            + "    <contents>https://api.sugarsync.com/folder/:sc:566494:5/contents</contents>\n"
            + "  </collection>\n"
            + "  <file>\n"
            + "    <displayName>beach.mp4</displayName>\n"
            + "    <ref>https://api.sugarsync.com/file/:sc:566494:6</ref>\n"
            + "    <size>1202335</size>\n"
            + "    <lastModified>2009-09-25T16:49:56.000-07:00</lastModified>\n"
            + "    <mediaType>video/mp4</mediaType>\n"
            + "    <presentOnServer>true</presentOnServer>\n"
            + "    <fileData>https://api.sugarsync.com/file/:sc:566494:6/data</fileData>\n"
            + "  </file>\n"
            + "</collectionContents>\n";

    /**
     * Quota limit and usage sit inside a nested <quota> element, while the folder URLs are direct
     * children of <user>. Only nickname, the quota figures and three of the URLs are asserted.
     */
    private static final String USER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
            + "<user>\n"
            + "  <username>jsmith@example.com</username>\n"
            + "  <nickname>jsmith</nickname>\n"
            + "  <quota>\n"
            + "    <limit>2000000000</limit>\n"
            + "    <usage>345000000</usage>\n"
            + "  </quota>\n"
            + "  <workspaces>https://api.sugarsync.com/user/566494/workspaces/contents</workspaces>\n"
            + "  <syncfolders>https://api.sugarsync.com/user/566494/folders/contents</syncfolders>\n"
            + "  <deleted>https://api.sugarsync.com/folder/:sc:566494:9</deleted>\n"
            + "  <magicBriefcase>https://api.sugarsync.com/folder/:sc:566494:2</magicBriefcase>\n"
            + "  <webArchive>https://api.sugarsync.com/folder/:sc:566494:1</webArchive>\n"
            + "  <mobilePhotos>https://api.sugarsync.com/folder/:sc:566494:3</mobilePhotos>\n"
            + "  <albums>https://api.sugarsync.com/user/566494/albums/contents</albums>\n"
            + "  <recentActivities>https://api.sugarsync.com/user/566494/recentActivities/contents</recentActivities>\n"
            + "  <receivedShares>https://api.sugarsync.com/user/566494/receivedShares/contents</receivedShares>\n"
            + "  <publicLinks>https://api.sugarsync.com/user/566494/publicLinks/contents</publicLinks>\n"
            + "  <maximumPublicLinkSize>25</maximumPublicLinkSize>\n"
            + "</user>\n";

    private static InputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void parsesFolderContents() {
        FileListing listing = XmlParser.parseCollections(stream(FOLDER_CONTENTS));

        // One item per child element: the collection and the file, so 2.
        assertEquals(2, listing.items.size());

        assertTrue(listing.items.get(0) instanceof Collection);
        Collection folder = (Collection) listing.items.get(0);
        // type is read from the collection's type attribute, not from an element.
        assertEquals("folder", folder.type);
        assertEquals("Holiday", folder.displayName);
        assertEquals("https://api.sugarsync.com/folder/:sc:566494:5", folder.ref);

        assertTrue(listing.items.get(1) instanceof FileInfo);
        FileInfo file = (FileInfo) listing.items.get(1);
        assertEquals("beach.mp4", file.displayName);
        assertEquals("https://api.sugarsync.com/file/:sc:566494:6", file.ref);
        // The size is parsed into a long, which the 1202335L expectation shows.
        assertEquals(1202335L, file.size);
        assertEquals("video/mp4", file.mediaType);
    }

    @Test
    public void parsesUser() {
        UserInfo user = XmlParser.parseUser(stream(USER));

        // nickname comes from <nickname>; the separate <username> element is not checked.
        assertEquals("jsmith", user.nickname);
        // limit and usage come from inside <quota>, so the parser has to descend one level.
        assertEquals(2000000000L, user.limit);
        assertEquals(345000000L, user.usage);
        // The element is lowercase syncfolders, but the field is syncFolders.
        assertEquals("https://api.sugarsync.com/user/566494/folders/contents", user.syncFolders);
        assertEquals("https://api.sugarsync.com/folder/:sc:566494:2", user.magicBriefcase);
        assertEquals("https://api.sugarsync.com/user/566494/receivedShares/contents", user.receivedShares);
    }

    @Test
    public void returnsNullForTruncatedListing() {
        // The input stops inside <displayName> with no closing tags; the parser is expected to
        // return null instead of throwing.
        assertNull(XmlParser.parseCollections(stream("<collectionContents start=\"0\"><file><displayName>a")));
    }
}
