package dk.ixmerex.android.providers.util;

public class StringUtils {

	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * Same as isEmpty: a string of spaces counts as non-empty here, unlike in isBlank.
	 */
	public static boolean isNullOrEmpty(String value) {
		return isEmpty(value);
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** A path with a leading slash and no doubled slashes; a directory's path ends with a slash, a file's does not. */
	public static String formatPath(String path, boolean isDirectory) {
		// e.g. ("a//b/", false) gives "/a/b", ("a", true) gives "/a/", and (null, false) gives
		// "/".
		String result = ("/" + (path == null ? "" : path)).replaceAll("/{2,}", "/");
		if (isDirectory) {
			return result.endsWith("/") ? result : result + "/";
		}
		return result.length() > 1 && result.endsWith("/") ? result.substring(0, result.length() - 1) : result;
	}

	public static String removeLeading(String value, String prefix) {
		if (value == null) {
			return null;
		}
		// Strips every repeat, e.g. ("//a", "/") gives "a". An empty prefix returns the value
		// unchanged instead of looping.
		while (value.startsWith(prefix) && prefix.length() > 0) {
			value = value.substring(prefix.length());
		}
		return value;
	}
}
