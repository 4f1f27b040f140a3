/*
 * Shared base for Google-backed providers on top of OAuth2ProviderBase. It supplies Google's token
 * endpoint and authorization URL, turns a returned authorization code into a stored refresh token,
 * and fixes a common feature set. Subclasses provide the OAuth scope, the base URL probed by
 * testConnection, and the callback URL. That callback URL goes into the authorization URL and also
 * serves as the redirect URI. isAvailable and closeConnection hold no connection state and return
 * true.
 */
package dk.ixmerex.android.providers.bitcasa;

import dk.ixmerex.android.providers.AccountConfig;
import dk.ixmerex.android.providers.FileTransferOption;
import dk.ixmerex.android.providers.OAuth2ProviderBase;
import dk.ixmerex.android.providers.api.google.GoogleUrls;
import dk.ixmerex.android.providers.oauth.ProviderAuthResponse;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class GoogleBaseProvider extends OAuth2ProviderBase {

    protected long position = 0L;
    /**
     * 512 * 1024 is 524288 bytes and 1024 * 1024 is 1048576 bytes; both are visible to subclasses.
     */
    protected final int smallBufferSize = 512 * 1024;
    protected final int largeBufferSize = 1024 * 1024;

    public GoogleBaseProvider(AccountConfig config) {
        super(config);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean closeConnection() {
        return true;
    }

    @Override
    public boolean testConnection() throws IOException {
        URL url = new URL(getBaseUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("HEAD");
        // Only a 200 answer to the HEAD request on the subclass base URL counts as reachable; a
        // failure to connect throws IOException.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return true;
        }
        return false;
    }

    @Override
    public boolean supportsFeature(FileTransferOption feature) {
        // UseTempFileScheme, ValidateFileSize and SupportNestedFoldersCreation are refused; any
        // other option is supported.
        switch (feature) {
            case UseTempFileScheme:
                return false;
            case ValidateFileSize:
                return false;
            case SupportNestedFoldersCreation:
                return false;
        }
        return true;
    }

    @Override
    public boolean finishAuthentication(ProviderAuthResponse response) {
        // Create the auth token from the returned auth code
        if (response != null && response.getAuthCode() != null && response.getAuthCode().length() > 0) {
            if (AppLog.isVerbose()) {
                AppLog.verbose("GoogleBaseProvider", "AuthCode received");
            }

            try {
                // The outcome of the exchange is read from oauthInfo below rather than from a
                // return value.
                requestAccessToken(response.getAuthCode());
            } catch (Exception error) {
                AppLog.error("GoogleBaseProvider", "Error creating authtoken: " + error.getMessage(), error);
                return false;
            }
            // Only a non-empty refresh token counts as success. It is kept as the account's access
            // key, which GoogleDocsProvider checks before requesting a fresh access token.
            if (oauthInfo != null && !StringUtils.isNullOrEmpty(oauthInfo.getRefreshToken())) {
                AppLog.verbose("GoogleBaseProvider", "Google auth completed");
                accountConfig.setAccessKey(oauthInfo.getRefreshToken());
                accountConfig.setLoginValidated(true);
                return true;
            } else {
                AppLog.verbose("GoogleBaseProvider", "Couldn't authenticate user - refreshToken = "
                        + (oauthInfo == null ? "-" : oauthInfo.getRefreshToken()));
            }
        } else {
            AppLog.verbose("GoogleBaseProvider", "AuthCode is null or is empty");
        }
        // Every failure path ends here, clearing the stored key and marking the login unvalidated
        // so no earlier credentials remain.
        accountConfig.setAccessKey(null);
        accountConfig.setLoginValidated(false);
        return false;
    }

    @Override
    protected boolean usesFormBody() {
        return true;
    }

    @Override
    protected boolean usesGetMethod() {
        return false;
    }

    @Override
    protected String getScope() {
        // Returns a complete authorization URL rather than a bare scope, built from the subclass
        // scope, the client id and the callback URL.
        return GoogleUrls.oauthAuthorizeBuilder(getOAuthScope(), accountConfig.getProviderClientId(), getCallbackUrl()).build().toString();
    }

    @Override
    protected String getTokenUrl() {
        return "https://accounts.google.com/o/oauth2/token";
    }

    @Override
    protected String getRedirectUri() {
        return getCallbackUrl();
    }

    protected abstract String getOAuthScope();
    protected abstract String getBaseUrl();
    protected abstract String getCallbackUrl();

}
