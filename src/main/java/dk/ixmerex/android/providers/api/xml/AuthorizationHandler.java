/*
 * Builds an Authorization from SAX callbacks: an authorization start tag creates it, and the text
 * of its expiration and user children fills it in as each closes.
 */
package dk.ixmerex.android.providers.api.xml;

import dk.ixmerex.android.providers.api.storage.xml.model.Authorization;
import dk.ixmerex.android.providers.util.DateFormatType;
import dk.ixmerex.android.providers.util.DateParser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AuthorizationHandler extends DefaultHandler {

	private Authorization m_authorization;
	private StringBuffer m_buffer = new StringBuffer();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		// Clearing the buffer at every start tag means each end tag reads only the text since the
		// last start tag.
		m_buffer.setLength(0);
		
		if (localName.equalsIgnoreCase("authorization")) {
			m_authorization = new Authorization();
        } 
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) {
 		
		if (localName.equalsIgnoreCase("expiration"))	{ 			
			m_authorization.expiration = DateParser.parseDate(m_buffer.toString(), DateFormatType.RFC3339);
        }
        else if (localName.equalsIgnoreCase("user"))	{ 			
        	m_authorization.user = m_buffer.toString();
        }
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// SAX may split one text run over several calls, so chunks are appended rather than
		// assigned.
		m_buffer.append(ch, start, length);
	}
	
	public Authorization getAuthorization() {
		return m_authorization;
	}
}
