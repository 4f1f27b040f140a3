/*
 * Reads one folder or workspace description into a Folder. Either start tag creates the object,
 * and the text of each known child element is copied in as it closes. The creation time is parsed
 * through DateParser as RFC 3339, and the rest is kept as strings.
 */
package dk.ixmerex.android.providers.api.xml;

import dk.ixmerex.android.providers.api.storage.xml.model.Folder;
import dk.ixmerex.android.providers.util.DateFormatType;
import dk.ixmerex.android.providers.util.DateParser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class FolderHandler extends DefaultHandler {

	private Folder m_folder;
	private StringBuffer m_buffer = new StringBuffer();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		m_buffer.setLength(0);
		
		// Folder and workspace documents share this handler and produce the same Folder type.
		if (localName.equalsIgnoreCase("folder") 
				|| localName.equalsIgnoreCase("workspace")) {
			m_folder = new Folder();			
		}
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) {
		
		// collections, files and contents are stored as the raw element text without further
		// parsing.
		if (localName.equalsIgnoreCase("displayName")) { m_folder.displayName = m_buffer.toString();}
		else if (localName.equalsIgnoreCase("timeCreated")) { m_folder.timeCreated = DateParser.parseDate(m_buffer.toString(), DateFormatType.RFC3339); }
		else if (localName.equalsIgnoreCase("parent")) { m_folder.parent = m_buffer.toString(); }
		else if (localName.equalsIgnoreCase("collections")) { m_folder.collections = m_buffer.toString(); }
		else if (localName.equalsIgnoreCase("files")) { m_folder.files = m_buffer.toString(); }
		else if (localName.equalsIgnoreCase("contents")) { m_folder.contentRef = m_buffer.toString(); }
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// Appended because one text node can arrive over several calls.
		m_buffer.append(ch, start, length);
	}
	
	public Folder getFolder() {
		return m_folder;
	}
}
