package dk.ixmerex.android.providers.util;

public class HostUtils {
	/** The host name of a server address typed as host, host:port or scheme://host:port/path, lower-cased when {@code lowerCase} is 1. */
	public static String extractHost(String serverAddress, int lowerCase) {
		String host = serverAddress.trim();
		int schemeEnd = host.indexOf("://");
		if (schemeEnd >= 0) {
			host = host.substring(schemeEnd + 3);
		}
		int at = host.lastIndexOf('@');
		if (at >= 0) {
			host = host.substring(at + 1);
		}
		int end = host.indexOf('/');
		if (end >= 0) {
			host = host.substring(0, end);
		}
		// The port is cut after the path, e.g. "host:8080/dav" gives "host".
		end = host.indexOf(':');
		if (end >= 0) {
			host = host.substring(0, end);
		}
		return lowerCase == 1 ? host.toLowerCase() : host;
	}
}
