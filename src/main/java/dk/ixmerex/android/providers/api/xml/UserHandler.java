/*
 * Reads one user description into a UserInfo. The user start tag creates it, and each known child
 * element's buffered text is stored as that element closes. Limit and usage are parsed as longs,
 * and every other field is kept as a string. Text accumulates across characters calls and is
 * cleared at every start tag, so each end tag sees only its own element's text. Unknown elements
 * are ignored.
 */
package dk.ixmerex.android.providers.api.xml;

import dk.ixmerex.android.providers.api.storage.xml.model.UserInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class UserHandler extends DefaultHandler {
	
	private UserInfo m_user;
	private StringBuffer m_buffer = new StringBuffer();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		
		m_buffer.setLength(0);
		
		// The match ignores letter case, so User or USER also creates the object.
		if (localName.equalsIgnoreCase("user")) {
			m_user = new UserInfo();
        } 
	}
		
	@Override
	public void endElement(String uri, String localName, String qName) {
		// limit and usage use Long.parseLong, so an empty or non-numeric value throws
		// NumberFormatException, which XmlParser turns into a null result. The element syncfolders
		// fills the syncFolders field.
		if (localName.equalsIgnoreCase("username")) { m_user.username = m_buffer.toString(); }
        else if (localName.equalsIgnoreCase("nickname")) { m_user.nickname = m_buffer.toString(); }
        else if (localName.equalsIgnoreCase("limit")) { m_user.limit = Long.parseLong(m_buffer.toString()); }
        else if (localName.equalsIgnoreCase("usage")) { m_user.usage = Long.parseLong(m_buffer.toString()); }
        else if (localName.equalsIgnoreCase("workspaces")) { m_user.workspaces = m_buffer.toString(); }
        else if (localName.equalsIgnoreCase("syncfolders")) { m_user.syncFolders = m_buffer.toString(); }
        else if (localName.equalsIgnoreCase("deleted")) { m_user.deleted = m_buffer.toString(); }
        else if (localName.equalsIgnoreCase("magicBriefcase")) { m_user.magicBriefcase = m_buffer.toString(); }
        else if (localName.equalsIgnoreCase("webArchive")) { m_user.webArchive = m_buffer.toString(); }
        else if (localName.equalsIgnoreCase("mobilePhotos")) { m_user.mobilePhotos = m_buffer.toString(); }
        else if (localName.equalsIgnoreCase("albums")) { m_user.albums = m_buffer.toString(); }
        else if (localName.equalsIgnoreCase("recentActivities")) { m_user.recentActivities = m_buffer.toString(); }
        else if (localName.equalsIgnoreCase("receivedShares")) { m_user.receivedShares = m_buffer.toString(); }
        else if (localName.equalsIgnoreCase("publicLinks")) { m_user.publicLinks = m_buffer.toString(); }
	}

	@Override
	public void characters(char ch[], int start, int length) {
		m_buffer.append(ch, start, length);
	}
	
	/**
	 * Null until a user start tag has been seen.
	 */
	public UserInfo getUser() {
		return m_user;
	}
}
