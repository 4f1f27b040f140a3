/*
 * Holds an authorization's expiration time, user and URL as public fields.
 */
package dk.ixmerex.android.providers.api.storage.xml.model;

import java.util.Date;

public class Authorization {
	public Date expiration;
	public String user;
	public String url;
}
