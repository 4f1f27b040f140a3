/*
 * Serializable holder for the outcome of an OAuth sign-in: a token and token secret for OAuth 1.0,
 * or a single authorization code for OAuth 2.0. The fields that the chosen constructor does not
 * set stay null.
 */
package dk.ixmerex.android.providers.oauth;

import java.io.Serializable;

public class ProviderAuthResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    public ProviderAuthResponse(String authToken, String authTokenSecret) {
        this.authToken = authToken;
        this.authTokenSecret = authTokenSecret;
    }

    public ProviderAuthResponse(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAuthTokenSecret() {
        return authTokenSecret;
    }

    public String getAuthCode() {
        return authCode;
    }

    String authToken;
    String authTokenSecret;
    String authCode;
}
