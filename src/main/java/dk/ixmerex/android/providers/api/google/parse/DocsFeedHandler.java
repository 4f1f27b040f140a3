/*
 * Turns a feed XML document, or a document holding a single entry, into ProviderFile objects
 * through SAX callbacks. Start tags create the feed and each entry and copy attribute data such as
 * the etag, content type and links. End tags copy buffered text into the current entry, and
 * characters accumulates the text between tags. Links seen while no entry is open describe the
 * feed itself, and links inside an entry describe that entry.
 */
package dk.ixmerex.android.providers.api.google.parse;

import dk.ixmerex.android.providers.api.google.parse.model.xml.DocsFeed;
import dk.ixmerex.android.providers.util.DateFormatType;
import dk.ixmerex.android.providers.util.DateParser;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.file.ProviderFile;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DocsFeedHandler extends DefaultHandler {

    private StringBuffer text = new StringBuffer();
    private DocsFeed feed;
    private ProviderFile entry;
    /**
     * True from an entry start tag until that entry closes inside a feed; endElement returns early
     * while it is false, so feed-level title or updated elements never reach an entry.
     */
    private boolean inEntry = false;

    @Override
    public void startElement(String uri, String local, String name, Attributes attrs) {
        text.setLength(0);

        if (local.equalsIgnoreCase("feed")) {
            feed = new DocsFeed();
        }
        else if (local.equalsIgnoreCase("entry")) {
            inEntry = true;
            entry = new ProviderFile(null, AccountType.GoogleDocs);
            entry.setEtag(attrs.getValue("etag"));
        }
        else if (local.equalsIgnoreCase("content")) {
            entry.setContentType(attrs.getValue("type"));
            entry.setContentPath(attrs.getValue("src"));
        }

        // A category whose scheme is the kind scheme carries the type label; label folder gives
        // setDirectory(true), and any other label, such as pdf, gives false.
        if (local.equalsIgnoreCase("category") && entry != null) {
            String scheme = attrs.getValue("scheme");
            if ("http://schemas.google.com/g/2005#kind".equalsIgnoreCase(scheme)) {
                entry.setCategory(attrs.getValue("label"));
                entry.setDirectory("folder".equalsIgnoreCase(entry.getCategory()));
            }
        }
        else if (local.equalsIgnoreCase("link") && entry == null) {
            String rel = attrs.getValue("rel");
            if ("http://schemas.google.com/g/2005#resumable-create-media".equalsIgnoreCase(rel)) {
                feed.resumableCreateLink = attrs.getValue("href");
            }
            else if ("next".equalsIgnoreCase(rel)) {
                feed.nextLink = attrs.getValue("href");
            }
        }
        else if (local.equalsIgnoreCase("link") && entry != null) {
            String rel = attrs.getValue("rel");

            if ("http://schemas.google.com/g/2005#post".equalsIgnoreCase(rel)) {
                entry.setPostLink(attrs.getValue("href"));
            }
            else if ("http://schemas.google.com/docs/2007/thumbnail".equalsIgnoreCase(rel)) {
                entry.setThumbnailLink(attrs.getValue("href"));
            }
            else if ("edit".equalsIgnoreCase(rel)) {
                entry.setEditLink(attrs.getValue("href"));
            }
            else if ("alternate".equalsIgnoreCase(rel)) {
                entry.setWebLink(attrs.getValue("href"));
            }
            else if ("edit-media".equalsIgnoreCase(rel)) {
                entry.setEditMediaLink(attrs.getValue("href"));
            }
            else if ("http://schemas.google.com/g/2005#resumable-edit-media".equalsIgnoreCase(rel)) {
                entry.setResumableEditMediaLink(attrs.getValue("href"));
            }
            else if ("http://schemas.google.com/docs/2007#parent".equalsIgnoreCase(rel)) {
                entry.setParentLink(attrs.getValue("href"));
            }
            else if ("http://schemas.google.com/docs/2007/thumbnail".equalsIgnoreCase(rel)) {
                entry.setThumbnailLink(attrs.getValue("href"));
            }
        }
    }

    @Override
    public void endElement(String uri, String local, String name) {
        if (!inEntry)
            return;

        if (local.equalsIgnoreCase("resourceId")) {
            // The resource id also serves as the entry's path.
            entry.setStringId(text.toString());
            entry.setPath(entry.getStringId());
        }
        else if (local.equalsIgnoreCase("published")) {
            entry.setCreated(DateParser.parseDate(text.toString(), DateFormatType.RFC3339));
        }
        else if (local.equalsIgnoreCase("updated")) {
            entry.setModified(DateParser.parseDate(text.toString(), DateFormatType.RFC3339));
        }
        else if (local.equalsIgnoreCase("title")) {
            entry.setName(text.toString());
        }
        else if (local.equalsIgnoreCase("description")) {
            entry.setDescription(text.toString());
        }
        else if (local.equalsIgnoreCase("name")) {
            // Any name element inside an entry is taken as the owner.
            entry.setOwner(text.toString());
        }
        else if (local.equalsIgnoreCase("md5Checksum")) {
            entry.setHash(text.toString());
        }
        else if (local.equalsIgnoreCase("quotaBytesUsed")) {
            // Size comes from the quota usage text; non-numeric text throws NumberFormatException
            // out of the parse.
            entry.setSize(Long.parseLong(text.toString()));
        }
        else if (local.equalsIgnoreCase("entry") && feed != null) {
            feed.entries.add(entry);
            // what follows belongs to the feed
            inEntry = false;
            entry = null;
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {
        text.append(ch, start, length);
    }

    public DocsFeed getFeed() {
        return feed;
    }

    public ProviderFile getEntry() {
        return entry;
    }
}
