/*
 * Describes how to authorize one account type. The seven-argument constructor sets up OAuth 1.0,
 * with request-token, user-authorization and access-token URLs plus a consumer key and secret. The
 * three-argument constructor sets up OAuth 2.0 with only the authorization and callback URLs.
 * Fields the chosen constructor does not set stay null, so readers must check getOAuthVersion
 * before relying on the OAuth 1.0 values. There are no setters, so after construction only code in
 * this package can change the fields.
 */
package dk.ixmerex.android.providers.oauth;

import dk.ixmerex.android.providers.enums.AccountType;

import java.io.Serializable;

public class ProviderAuthRequest implements Serializable {

    /**
     * Declared explicitly so the serialized form's version id does not change with unrelated edits
     * to the class.
     */
    private static final long serialVersionUID = 1L;

    public enum OAuthVersion {
        OAuth10, OAuth20
    }

    public ProviderAuthRequest(AccountType accountType, String requestTokenURL, String userAuthorizationURL,
                               String accessTokenURL, String consumerKey, String consumerSecret, String callbackUrl) {
        this.oAuthVersion = OAuthVersion.OAuth10;
        this.accountType = accountType;
        this.requestTokenURL = requestTokenURL;
        this.userAuthorizationURL = userAuthorizationURL;
        this.accessTokenURL = accessTokenURL;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.callbackUrl = callbackUrl;
    }

    /**
     * In the OAuth 2.0 form, requestTokenURL, accessTokenURL, consumerKey and consumerSecret
     * remain null.
     */
    public ProviderAuthRequest(AccountType accountType, String userAuthorizationURL, String callbackUrl) {
        this.oAuthVersion = OAuthVersion.OAuth20;
        this.accountType = accountType;
        this.userAuthorizationURL = userAuthorizationURL;
        this.callbackUrl = callbackUrl;
    }

    public OAuthVersion getOAuthVersion() {
        return oAuthVersion;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public String getRequestTokenURL() {
        return requestTokenURL;
    }

    public String getUserAuthorizationURL() {
        return userAuthorizationURL;
    }

    public String getAccessTokenURL() {
        return accessTokenURL;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    OAuthVersion oAuthVersion;
    AccountType accountType;
    String requestTokenURL;
    String userAuthorizationURL;
    String accessTokenURL;
    String consumerKey;
    String consumerSecret;
    String callbackUrl;
}
