/*
 * Reads a single file description into a FileInfo. The file start tag creates the object, and each
 * known child element's text is copied into it on close. Size is parsed as a long, the two
 * timestamps go through DateParser as RFC 3339, and presentOnServer is parsed as a boolean. Names
 * match in any letter case, and other elements are ignored.
 */
package dk.ixmerex.android.providers.api.xml;

import dk.ixmerex.android.providers.api.storage.xml.model.FileInfo;
import dk.ixmerex.android.providers.util.DateFormatType;
import dk.ixmerex.android.providers.util.DateParser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class FileHandler extends DefaultHandler {

	private FileInfo m_file;
	private StringBuffer m_buffer = new StringBuffer();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		// Each end tag reads only the text gathered since the most recent start tag.
		m_buffer.setLength(0);
		
		if (localName.equalsIgnoreCase("file")) {
			m_file = new FileInfo();
		}
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) {
 		
		// No ref element is read here. A non-numeric size throws NumberFormatException out of the
		// parse.
		if (localName.equalsIgnoreCase("displayName")) { m_file.displayName = m_buffer.toString();}
		else if (localName.equalsIgnoreCase("size")) { m_file.size = Long.parseLong(m_buffer.toString()); }
		else if (localName.equalsIgnoreCase("lastModified")) { m_file.lastModified = DateParser.parseDate(m_buffer.toString(), DateFormatType.RFC3339); }
		else if (localName.equalsIgnoreCase("timeCreated")) { m_file.timeCreated = DateParser.parseDate(m_buffer.toString(), DateFormatType.RFC3339); }
		else if (localName.equalsIgnoreCase("mediaType")) { m_file.mediaType = m_buffer.toString(); }
		else if (localName.equalsIgnoreCase("presentOnServer")) { m_file.presentOnServer = Boolean.parseBoolean(m_buffer.toString()); }
		else if (localName.equalsIgnoreCase("parent")) { m_file.parent = m_buffer.toString(); }
		else if (localName.equalsIgnoreCase("fileData")) { m_file.contentRef = m_buffer.toString(); }
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// Text may arrive in several chunks for one element, so each is appended.
		m_buffer.append(ch, start, length);
	}
	
	public FileInfo getFile() {
		return m_file;
	}
}
