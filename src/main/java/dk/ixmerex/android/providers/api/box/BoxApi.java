/*
 * Builds an HTTPS URI under the API's /2.0 root and appends path as already-encoded text, so
 * callers must escape it.
 */
package dk.ixmerex.android.providers.api.box;

import android.net.Uri;

public final class BoxApi {
    public static Uri.Builder uriBuilder(String path) {
        return new Uri.Builder().scheme("https")
                .authority("api.box.com")
                .path("/2.0")
                .appendEncodedPath(path);
    }
}
