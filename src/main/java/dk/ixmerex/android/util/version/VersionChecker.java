package dk.ixmerex.android.util.version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

// Reads the latest published version from a plain-text version file and compares dotted version names
public class VersionChecker {
	// Returns the first line of the version file at url, e.g. "1.2.3"
	public static String fetchLatestVersion(String url, String currentVersion) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestProperty("User-Agent", "CloudCaster/" + currentVersion);
			// Any status other than 200 throws, so a 204 or 304 fails rather than giving an empty
			// version.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Version check failed: HTTP " + connection.getResponseCode() + " from " + url);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				String line = reader.readLine();
				// An empty body gives "" rather than null, and callers compare with that.
				return line == null ? "" : line.trim();
			} finally {
				reader.close();
			}
		} finally {
			// Runs even when the status check throws, so the connection is always released.
			connection.disconnect();
		}
	}

	// True when latest is a higher version than current, comparing the dotted numbers one by one
	public static boolean isNewerVersion(String current, String latest) {
		String[] currentParts = current.split("\\.");
		String[] latestParts = latest.split("\\.");
		// Missing parts count as 0, so "1.2" equals "1.2.0" and "1.2.1" is newer than "1.2".
		for (int i = 0; i < Math.max(currentParts.length, latestParts.length); i++) {
			long currentNumber = i < currentParts.length ? leadingNumber(currentParts[i]) : 0;
			long latestNumber = i < latestParts.length ? leadingNumber(latestParts[i]) : 0;
			if (latestNumber != currentNumber) {
				// The first differing part decides, compared as numbers: "1.10" is newer than
				// "1.9" because 10 > 9.
				return latestNumber > currentNumber;
			}
		}
		return false;
	}

	// The number a version part starts with ("2b" is 2), 0 when it has none
	private static long leadingNumber(String part) {
		int end = 0;
		while (end < part.length() && Character.isDigit(part.charAt(end))) {
			end++;
		}
		// A part with no leading digit, such as "beta", counts as 0.
		return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
	}
}
