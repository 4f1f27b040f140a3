/*
 * Builds URLs for a cloud storage service's REST API and its OAuth authorize page. Each method
 * returns an unbuilt Uri.Builder, so callers can still append path segments or query parameters
 * before calling build.
 */
package dk.ixmerex.android.providers.api.skydrive;

import android.net.Uri.Builder;

public final class SkyDriveUrls {
    public static Builder apiRoot() {
        return new Builder()
                .scheme("https")
                .authority("apis.live.net")
                .path("/v5.0");
    }

    /**
     * Shared base for OAuth URLs: the HTTPS host, the given path, and the client id and redirect
     * URI as query parameters, which Builder encodes.
     */
    private static Builder buildOAuthUrl(String path, String clientId, String callbackUrl) {
        return new Builder()
                .scheme("https")
                .authority("oauth.live.com")
                .path(path)
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("redirect_uri", callbackUrl);
    }
    /**
     * Adds the fixed scope list and asks for an authorization code, which the client later
     * exchanges for tokens.
     */
    public static Builder authorizeUrl(String clientId, String callbackUrl) {
        return buildOAuthUrl("/authorize", clientId, callbackUrl)
                .appendQueryParameter("scope", "wl.offline_access wl.skydrive_update wl.contacts_skydrive wl.contacts_photos")
                .appendQueryParameter("response_type", "code");
    }
}
