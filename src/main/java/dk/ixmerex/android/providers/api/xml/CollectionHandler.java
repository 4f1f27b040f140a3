/*
 * Builds one listing from a collection-contents or received-shares document whose entries may be
 * collections, files or received shares. A listing start tag creates the listing and reads its
 * paging attributes. Each entry start tag creates a fresh entry object and records its kind in the
 * two flags, and endElement routes each child element's text to the entry of that kind. An entry
 * is appended to the listing's items when its own closing tag arrives, so the listing must already
 * be open by then.
 */
package dk.ixmerex.android.providers.api.xml;

import dk.ixmerex.android.providers.api.storage.xml.model.Collection;
import dk.ixmerex.android.providers.api.storage.xml.model.FileInfo;
import dk.ixmerex.android.providers.api.storage.xml.model.FileListing;
import dk.ixmerex.android.providers.api.storage.xml.model.ReceivedShare;
import dk.ixmerex.android.providers.util.DateFormatType;
import dk.ixmerex.android.providers.util.DateParser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CollectionHandler extends DefaultHandler {
	
	private FileListing m_listing;
	private Collection m_collection;
	private FileInfo m_file;
	private ReceivedShare m_receivedShare;
	private StringBuffer m_buffer = new StringBuffer();
	// Which kind of entry the current child elements belong to; collection when neither is set
	private boolean m_bFile = false;
	private boolean m_bReceivedShare = false;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		// Clearing the buffer here means each end tag sees only the characters since the latest
		// start tag, which for a leaf element is exactly its own text.
		m_buffer.setLength(0);
		
		if (localName.equalsIgnoreCase("collectionContents") 
				|| localName.equalsIgnoreCase("receivedShares")) {
			m_listing = new FileListing();
			
			// start and end are parsed as ints when present, so a non-numeric value throws
			// NumberFormatException. hasMore is true only for the text true in any letter case, so
			// TRUE gives true and yes gives false.
			if (attributes.getValue("start") != null) {
				m_listing.start = Integer.parseInt(attributes.getValue("start"));
			}
			
			if (attributes.getValue("end") != null) {
				m_listing.end = Integer.parseInt(attributes.getValue("end"));
			}
			
			if (attributes.getValue("hasMore") != null) {
				m_listing.hasMore = Boolean.parseBoolean(attributes.getValue("hasMore"));
			}			
		}
		
		// Entry start tags only switch the kind and open a new object, because the previous entry
		// of that kind was already added when its end tag arrived.
		if (localName.equalsIgnoreCase("collection")) {
			
			m_bFile = false;
			m_bReceivedShare = false;
			
			m_collection = new Collection();

			if (attributes.getValue("type") != null) {
				m_collection.type = attributes.getValue("type");
			}
		}
		
		if (localName.equalsIgnoreCase("file")) {
			
			m_bFile = true;
			m_bReceivedShare = false;
			
			m_file = new FileInfo();
		}
		
		if (localName.equalsIgnoreCase("receivedShare")) {
			
			m_bFile = false;
			m_bReceivedShare = true;
			
			m_receivedShare = new ReceivedShare();
		}
		
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) {
 		
		// The flags stay as set by the most recently opened entry, so a shared name such as
		// displayName goes to that entry. Inside a file it sets the file's name, and inside a
		// collection it sets the collection's.
		if (m_bFile)
		{
			if (localName.equalsIgnoreCase("displayName")) {
				m_file.displayName = m_buffer.toString();
			}
			else if (localName.equalsIgnoreCase("ref")) {
				m_file.ref = m_buffer.toString();
			}
			else if (localName.equalsIgnoreCase("size")) {
				// A non-numeric size throws NumberFormatException, which ends the parse.
				m_file.size = Long.parseLong(m_buffer.toString());
			}
			else if (localName.equalsIgnoreCase("lastModified")) {
				// Both timestamps go through DateParser with the RFC 3339 format type.
				m_file.lastModified = DateParser.parseDate(m_buffer.toString(), DateFormatType.RFC3339);
			}
			else if (localName.equalsIgnoreCase("timeCreated")) {
				m_file.timeCreated = DateParser.parseDate(m_buffer.toString(), DateFormatType.RFC3339);
			}
			else if (localName.equalsIgnoreCase("mediaType")) {
				m_file.mediaType = m_buffer.toString();
			}
			else if (localName.equalsIgnoreCase("presentOnServer")) {
				m_file.presentOnServer = Boolean.parseBoolean(m_buffer.toString());
			}
			else if (localName.equalsIgnoreCase("parent")) {
				m_file.parent = m_buffer.toString();
			}
			else if (localName.equalsIgnoreCase("fileData")) {
				m_file.contentRef = m_buffer.toString();
			}
			else if (localName.equalsIgnoreCase("file"))	{ 			
				m_listing.items.add(m_file);
	        }	
		}
		else if (m_bReceivedShare) {
			if (localName.equalsIgnoreCase("displayName")) {
				m_receivedShare.displayName = m_buffer.toString();
			}
			else if (localName.equalsIgnoreCase("sharedFolder")) {
				m_receivedShare.contentRef = m_buffer.toString();
			}
			else if (localName.equalsIgnoreCase("readallowed")) {
				// These two permissions are set by the element's presence alone and its text is
				// not read, so <readallowed>false</readallowed> still yields true.
				m_receivedShare.readAllowed = true;
			}
			else if (localName.equalsIgnoreCase("writeallowed")) {
				m_receivedShare.writeAllowed = true;
			}
			else if (localName.equalsIgnoreCase("owner")) {
				m_receivedShare.owner = m_buffer.toString();
			}
			else if (localName.equalsIgnoreCase("receivedShare"))	{ 			
				m_listing.items.add(m_receivedShare);
	        }
		}
		else {
			// With neither flag set the text belongs to the current collection, whose contentRef
			// comes from contents, whereas a file's contentRef comes from fileData.
			if (localName.equalsIgnoreCase("displayName")) {
				m_collection.displayName = m_buffer.toString();
			}
			else if (localName.equalsIgnoreCase("ref")) {
				m_collection.ref = m_buffer.toString();
			}
			else if (localName.equalsIgnoreCase("contents")) {
				m_collection.contentRef = m_buffer.toString();
			}
			else if (localName.equalsIgnoreCase("collection"))	{ 			
				m_listing.items.add(m_collection);
	        }
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		m_buffer.append(ch, start, length);
	}
	
	/**
	 * Null if neither listing root tag was seen.
	 */
	public FileListing getListing() {
		return m_listing;
	}
}
