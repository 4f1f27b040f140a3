/*
 * Static entry points each turn an XML input stream into one model object. Every method builds a
 * new namespace-aware SAX reader, attaches a fresh handler of the matching kind, parses the whole
 * stream and then asks the handler for its result. Any exception during setup or parsing is caught
 * and the method returns null. Null is also returned when the document parses but the handler
 * never met its opening element.
 */
package dk.ixmerex.android.providers.api.xml;

import dk.ixmerex.android.providers.api.storage.xml.model.Authorization;
import dk.ixmerex.android.providers.api.storage.xml.model.FileInfo;
import dk.ixmerex.android.providers.api.storage.xml.model.FileListing;
import dk.ixmerex.android.providers.api.storage.xml.model.Folder;
import dk.ixmerex.android.providers.api.storage.xml.model.UserInfo;

import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class XmlParser {
	
	/**
	 * A new reader is made per call, so no parser or handler state carries over between parses.
	 */
	private static XMLReader createReader() throws ParserConfigurationException, SAXException {

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // The handlers match on localName, which SAX may leave empty when namespace processing is
        // off.
        factory.setNamespaceAware(true);
        SAXParser parser = factory.newSAXParser();
        XMLReader xmlreader = parser.getXMLReader();
        // Turning off both external entity features keeps the parser from loading content named by
        // external entity declarations.
        disableFeature(xmlreader, "http://xml.org/sax/features/external-general-entities");
        disableFeature(xmlreader, "http://xml.org/sax/features/external-parameter-entities");
        return xmlreader;
    }
	
	private static void disableFeature(XMLReader xmlreader, String feature) {
		try {
			xmlreader.setFeature(feature, false);
		}
		catch (SAXException e)
		{
			// Parser does not support this feature; keep its default
		}
	}
	
	public static Authorization parseAuthorization(InputStream stream) {	
		// Stays null if createReader or parse throws, because reading the handler's result is the
		// last step inside the try.
		Authorization result = null;
    	try {
            XMLReader xmlreader = createReader();
            AuthorizationHandler handler = new AuthorizationHandler();
            xmlreader.setContentHandler(handler);
            InputSource input = new InputSource(stream);
            xmlreader.parse(input);
            // Read only after parse returns, when every end tag has been handled.
            result = handler.getAuthorization();
    	}
    	catch (Exception e)
    	{    		
    	}
    	return result;
	}
	
	public static UserInfo parseUser(InputStream stream) {	
		UserInfo result = null;
    	try {
            XMLReader xmlreader = createReader();
            UserHandler handler = new UserHandler();
            xmlreader.setContentHandler(handler);
            InputSource input = new InputSource(stream);
            xmlreader.parse(input);
            result = handler.getUser();
    	}
    	catch (Exception e)
    	{    		
    	}
    	return result;
	}
	
	/**
	 * Serves both collection listings and received-share listings, since CollectionHandler opens a
	 * listing on either root tag.
	 */
	public static FileListing parseCollections(InputStream stream) {	
		FileListing result = null;
    	try {
            XMLReader xmlreader = createReader();
            CollectionHandler handler = new CollectionHandler();
            xmlreader.setContentHandler(handler);
            InputSource input = new InputSource(stream);
            xmlreader.parse(input);
            result = handler.getListing();
    	}
    	catch (Exception e)
    	{    		
    	}
    	return result;
	}
	
	/**
	 * Also serves workspace documents, which FolderHandler maps to the same Folder type.
	 */
	public static Folder parseFolder(InputStream stream) {	
		Folder result = null;
    	try {
            XMLReader xmlreader = createReader();
            FolderHandler handler = new FolderHandler();
            xmlreader.setContentHandler(handler);
            InputSource input = new InputSource(stream);
            xmlreader.parse(input);
            result = handler.getFolder();
    	}
    	catch (Exception e)
    	{    		
    	}
    	return result;
	}
	
	public static FileInfo parseFile(InputStream stream) {	
		FileInfo result = null;
    	try {
            XMLReader xmlreader = createReader();
            FileHandler handler = new FileHandler();
            xmlreader.setContentHandler(handler);
            InputSource input = new InputSource(stream);
            xmlreader.parse(input);
            result = handler.getFile();
    	}
    	catch (Exception e)
    	{    		
    	}
    	return result;
	}
}
