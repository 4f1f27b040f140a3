/*
 * Parses a WebDAV multistatus XML stream into a MultiStatus by running a fresh namespace-aware SAX
 * reader with a new MultiStatusHandler on each call. Any failure, whether in reader setup,
 * malformed XML or a handler error, ends in a null result without logging. Callers must therefore
 * check for null.
 */
package dk.ixmerex.android.providers.api.webdav.parse;

import android.annotation.SuppressLint;

import dk.ixmerex.android.providers.api.webdav.model.MultiStatus;

import java.io.InputStream;
import java.text.SimpleDateFormat;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DavParser {

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    private static XMLReader createReader() throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // MultiStatusHandler matches on local names, which SAX sets only when namespace awareness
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

    public static MultiStatus parse(InputStream input) {
        MultiStatus multiStatus = null;
        try {
            XMLReader xmlReader = createReader();

            // register handler
            MultiStatusHandler handler = new MultiStatusHandler();
            xmlReader.setContentHandler(handler);

            //Parse XML file
            xmlReader.parse(new InputSource(input));
            multiStatus = handler.getMultiStatus();
        } catch (Exception ex) {
            // an unparseable response yields null
        }

        return multiStatus;
    }
}
