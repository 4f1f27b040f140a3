/*
 * Runs SAX parses over Google XML responses with one of two handlers. parseAbout reads account
 * data through AboutHandler, while parseFeed and parseFile both use DocsFeedHandler and differ
 * only in returning the collected feed or the entry still held at the end. Each call builds a
 * fresh reader and handler, so parse calls share no parse state. Any exception, including parser
 * setup errors and NumberFormatException from a handler, is logged and turned into a null result.
 */
package dk.ixmerex.android.providers.api.google.parse;

import android.annotation.SuppressLint;

import dk.ixmerex.android.providers.api.google.parse.model.xml.AccountInfo;
import dk.ixmerex.android.providers.api.google.parse.model.xml.DocsFeed;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.file.ProviderFile;

import java.io.InputStream;
import java.text.SimpleDateFormat;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GoogleXmlParser {

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private static XMLReader createReader() throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Handlers compare local element names, which SAX fills in only when namespace awareness
        // is on.
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        XMLReader xmlReader = parser.getXMLReader();
        // external entities are not resolved where the reader allows turning them off
        try {
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException ignored) {
        }
        return xmlReader;
    }

    public static AccountInfo parseAbout(InputStream input) {
        AccountInfo info = null;
        try {
            XMLReader xmlReader = createReader();

            // register handler
            AboutHandler handler = new AboutHandler();
            xmlReader.setContentHandler(handler);

            //Parse XML file
            xmlReader.parse(new InputSource(input));
            info = handler.getAccount();
        } catch (Exception ex) {
            AppLog.error("TAG", "Error parsing response", ex);
        }

        return info;
    }

    public static DocsFeed parseFeed(InputStream input) {
        DocsFeed feed = null;
        try {
            XMLReader xmlReader = createReader();

            // register handler
            DocsFeedHandler handler = new DocsFeedHandler();
            xmlReader.setContentHandler(handler);

            //Parse XML file
            xmlReader.parse(new InputSource(input));

            feed = handler.getFeed();
        } catch (Exception ex) {
            AppLog.error("TAG", "Error parsing response", ex);
        }

        return feed;
    }

    public static ProviderFile parseFile(InputStream input) {
        ProviderFile file = null;
        try {
            XMLReader xmlReader = createReader();

            // register handler
            DocsFeedHandler handler = new DocsFeedHandler();
            xmlReader.setContentHandler(handler);

            //Parse XML file
            xmlReader.parse(new InputSource(input));
            // For a feed document the handler clears its entry after each entry closes, so this
            // returns null; a document whose root is a single entry yields that entry.
            file = handler.getEntry();
        } catch (Exception ex) {
            AppLog.error("TAG", "Error parsing response", ex);
        }
        return file;
    }
}
