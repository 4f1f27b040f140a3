/*
 * Returns one query parameter of a URL string through Uri, or null for a null URL.
 */
package dk.ixmerex.android.providers.util;

import android.net.Uri;

public class QueryParser {
	public static String getParameter(String url, String name) {
		if (url == null) {
			return null;
		}
		return Uri.parse(url).getQueryParameter(name);
	}
}
