package dk.ixmerex.android.util.files;

import dk.ixmerex.android.providers.rest.HttpExecutor;

public class FileNameUtils {
	/** The MIME type of a file name, application/octet-stream when unknown. */
	public static String getMimeType(String fileName) {
		// Keeps the MIME guess in one place: HttpExecutor.guessMimeType.
		return HttpExecutor.guessMimeType(fileName);
	}
}
