package dk.ixmerex.android.providers.api.google;

import android.net.Uri;

/**
 * Contains methods that generate Google URLs for API calls
 */
public final class GoogleUrls {
    /**
     * Returns a URL builder for the docs feed.
     *
     * @return URL builder
     */
    public static Uri.Builder docsFeedBuilder(String path) {
        // appendEncodedPath does not re-encode, so callers must pass path already percent-encoded.
        // A slash in it acts as a segment separator.
        return new Uri.Builder().scheme("https")
                .authority("docs.google.com")
                .path("/feeds")
                .appendEncodedPath(path);
    }

    public static Uri.Builder driveApiBuilder(String path) {
        return new Uri.Builder().scheme("https")
                .authority("www.googleapis.com")
                .path("/drive/v2")
                .appendEncodedPath(path);
    }

    /**
     * Gets a google accounts base builder.
     *
     * @param path         path for the builder
     * @param applicationId application's id
     * @return google accounts builder
     */
    private static Uri.Builder googleAccountsBuilder(
            String path, String applicationId) {
        return new Uri.Builder().scheme("https")
                .authority("accounts.google.com")
                .path(path).appendQueryParameter("client_id", applicationId);
    }


    /**
     * Returns a URL builder for OAuth2 authorization.
     *
     * @param applicationId id of the application
     * @return {@link Uri.Builder} for creating OAuth2 URIs
     */
    public static Uri.Builder oauthAuthorizeBuilder(
            String scope, String applicationId, String redirectUri) {
        Uri.Builder builder =
                googleAccountsBuilder("/o/oauth2/auth", applicationId)
                        .appendQueryParameter("scope", scope)
                        .appendQueryParameter("response_type", "code")
                        .appendQueryParameter("redirect_uri", redirectUri);
        // Offline access asks for a refresh token as well as an access token. Forcing the approval
        // prompt shows consent every time, so each authorization issues a refresh token again.
        builder.appendQueryParameter("access_type", "offline");
        builder.appendQueryParameter("approval_prompt", "force");
        return builder;
    }
}
