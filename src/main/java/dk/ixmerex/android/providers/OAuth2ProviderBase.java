/*
 * Runs the OAuth2 authorization-code and refresh-token exchanges for an account, then attaches the
 * resulting bearer token to REST calls. initiateAuthentication builds the request. The caller
 * passes the response to finishAuthentication, which exchanges the code through
 * requestAccessToken. It then stores the refresh token, or failing that the access token, as the
 * account's access key. executeAuthorized and openAuthorizedConnection reuse the token in
 * oauthInfo, fetch one from the stored key when it is missing, and on a 401 refresh once and
 * retry. Subclasses supply the token URL, scope and redirect URI, and choose how the token request
 * is sent.
 */
package dk.ixmerex.android.providers;

import dk.ixmerex.android.providers.exceptions.HttpStatusException;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.StringUtils;
import dk.ixmerex.android.providers.oauth.IOAuthProvider;
import dk.ixmerex.android.providers.oauth.OAuthInfo;
import dk.ixmerex.android.providers.oauth.ProviderAuthRequest;
import dk.ixmerex.android.providers.oauth.ProviderAuthResponse;
import dk.ixmerex.android.providers.rest.HttpMethod;
import dk.ixmerex.android.providers.rest.RestRequestExecutor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class OAuth2ProviderBase extends ProviderBase implements IOAuthProvider
{
    /**
     * Static, so token requests from every instance of every subclass wait on the same monitor,
     * not just those of one account.
     */
    private static Object lock = new Object();
    /**
     * Last parsed token response, replaced by each requestAccessToken call. It stays null until
     * one succeeds, which is how the authorized calls know to fetch a token.
     */
    protected OAuthInfo oauthInfo = null;

    public OAuth2ProviderBase(AccountConfig accountConfig)
    {
        super(accountConfig);
    }

    /**
     * Initiate OAuth2 authentication and return the request describing it
     */
    @Override
    public ProviderAuthRequest initiateAuthentication()
    {
        // Create request
        ProviderAuthRequest oauthRequest = new ProviderAuthRequest(this.accountConfig.getAccountType(), getScope(), getRedirectUri());
        // Stored credentials are cleared before the flow starts, so afterwards the account holds
        // only what finishAuthentication writes to the access key.
        accountConfig.setLoginName(null);
        accountConfig.setPassword(null);
        return oauthRequest;
    }

    /**
     * Finish OAuth2 authentication
     */
    @Override
    public boolean finishAuthentication(ProviderAuthResponse response)
    {
        // Error checking
        if (response == null || response.getAuthCode() == null || response.getAuthCode().length() <= 0)
        {
            AppLog.verbose("ProviderOAuth2Base", "AuthCode is null or is empty");
            // Clearing the key and flag means an earlier login does not stay marked valid after an
            // attempt with no code.
            accountConfig.setAccessKey(null);
            accountConfig.setLoginValidated(false);
            return false;
        }
        if (AppLog.isVerbose())
            AppLog.verbose("ProviderOAuth2Base", "AuthCode received");

        // Create OAuth2 token
        try
        {
            requestAccessToken(response.getAuthCode());
        }
        catch (Exception ex)
        {
            // A failed exchange returns false but leaves the access key and validated flag as they
            // were, unlike the other failure paths.
            AppLog.error("ProviderOAuth2Base", "Error creating authtoken: " + ex.getMessage(), ex);
            return false;
        }

        // Check we got a token
        if (oauthInfo != null && !StringUtils.isEmpty(oauthInfo.getRefreshToken()))
        {
            // OAuth2 authentication is completed
            AppLog.verbose("ProviderOAuth2Base", "OAuth2 authentication completed, retrieved refreshToken");
            // The refresh token is preferred as the stored key because the refresh path of
            // requestAccessToken sends that key as refresh_token.
            accountConfig.setAccessKey(oauthInfo.getRefreshToken());
            accountConfig.setLoginValidated(true);
            return true;
        }
        else
        {
            if (oauthInfo != null && !StringUtils.isEmpty(oauthInfo.getAccessToken()))
            {
                // OAuth2 authentication is completed
                AppLog.verbose("ProviderOAuth2Base", "OAuth2 authentication completed, retrieved accessToken");
                accountConfig.setAccessKey(oauthInfo.getAccessToken());
                accountConfig.setLoginValidated(true);
                return true;
            }

            // Couldn't authenticate user
            AppLog.verbose("ProviderOAuth2Base", "Couldn't authenticate user - refreshToken = " + (oauthInfo == null ? "-" : oauthInfo.getRefreshToken()));
            accountConfig.setAccessKey(null);
            accountConfig.setLoginValidated(false);
            return false;
        }
    }

    /**
     * With a null authCode this refreshes: it reloads the account, sends the stored key as
     * refresh_token, and stores and persists any new refresh token returned. With a code it
     * exchanges the code and leaves storing to the caller. In both modes the parsed response
     * replaces oauthInfo.
     */
    protected void requestAccessToken(String authCode) throws Exception
    {
        // Make sure we're the only instance initiating this
        synchronized (lock)
        {
            String url;
            String urlParameters;

            // Refresh account
            if (authCode == null)
                accountConfig.refreshObject();

            // Check we got tokens stored
            if (authCode == null && StringUtils.isEmpty(accountConfig.getAccessKey()))
                throw new Exception("Cannot retrieve/refresh access token");

            // Create url parameters
            urlParameters = "client_id=" + URLEncoder.encode(accountConfig.getProviderClientId(), "UTF-8");
            // Client credentials go in every request. URLEncoder turns a value such as "a b&c"
            // into "a+b%26c", so it cannot split the parameter list.
            urlParameters += "&client_secret=" + URLEncoder.encode(accountConfig.getProviderSecret(), "UTF-8");
            if (authCode == null)
            {
                urlParameters += "&grant_type=" + URLEncoder.encode("refresh_token", "UTF-8");
                urlParameters += "&refresh_token=" + URLEncoder.encode(accountConfig.getAccessKey(), "UTF-8");
            }
            else
            {
                // redirect_uri comes from the same getRedirectUri used to build the authorization
                // request, so the two values match.
                urlParameters += "&grant_type=" + URLEncoder.encode("authorization_code", "UTF-8");
                urlParameters += "&code=" + URLEncoder.encode(authCode, "UTF-8");
                urlParameters += "&redirect_uri=" + URLEncoder.encode(getRedirectUri(), "UTF-8");
            }

            // Form-body mode sends the parameters as a urlencoded body. Otherwise they are
            // appended to the token URL as a query string, sent with an Accept: application/json
            // header and no body.
            if (usesFormBody())
            {

                // Get access token
                URL requestUrl = new URL(getTokenUrl());
                Map<String, String> requestProperties = new HashMap<>();
                requestProperties.put("Content-Type", "application/x-www-form-urlencoded");
                if (AppLog.isVerbose())
                    AppLog.verbose("ProviderOAuth2Base", "Creating access token using url: " + requestUrl);
                oauthInfo = RestRequestExecutor.requestAs(requestUrl, usesGetMethod()? HttpMethod.GET:HttpMethod.POST, requestProperties, urlParameters, 30000, OAuthInfo.class, "yyyy-MM-dd'T'HH:mm:ssZ");
            }
            else
            {
                // Create url
                url = getTokenUrl() + "?" + urlParameters;

                // Get access token
                URL requestUrl = new URL(url);
                Map<String, String> requestProperties = new HashMap<>();
                requestProperties.put("Accept", "application/json");
                // Only the base token URL is logged, because the full URL here carries the client
                // secret and any auth code in its query.
                if (AppLog.isVerbose())
                    AppLog.verbose("ProviderOAuth2Base", "Creating access token using url: " + getTokenUrl());
                oauthInfo = RestRequestExecutor.requestAs(requestUrl, usesGetMethod()? HttpMethod.GET:HttpMethod.POST, requestProperties, null, 30000, OAuthInfo.class, "yyyy-MM-dd'T'HH:mm:ssZ");
            }

            // An empty access token is only logged: oauthInfo still holds the response and no
            // exception is raised.
            if (StringUtils.isEmpty(oauthInfo.getAccessToken()))
                AppLog.error("ProviderOAuth2Base", "Error - access token is null");

            // Store refresh token
            if (authCode == null && oauthInfo.getRefreshToken() != null)
            {
                // This runs only in refresh mode; if the server returns no new refresh token, the
                // old key stays stored.
                accountConfig.setAccessKey(oauthInfo.getRefreshToken());
                // Written back because the next refresh begins by calling refreshObject on the
                // account before it reads the key.
                accountConfig.persistObject();
            }

            if (AppLog.isVerbose())
                AppLog.verbose("ProviderOAuth2Base", "AccessToken retrieved, RefreshToken " + (oauthInfo.getRefreshToken() == null ? "missing" : "present"));
        }
    }

    /**
     * Execute a request with the OAuth bearer header, refreshing the token once on 401
     */
    protected <T> T executeAuthorized(URL url, HttpMethod method, Map<String, String> headers, String body, Class<T> clazz, String dateFormat)
            throws Exception
    {
        // With no token in memory, one is fetched through the refresh path. With no stored key, a
        // 401 HttpStatusException is thrown before any network call.
        if (oauthInfo == null)
        {
            if (StringUtils.isEmpty(accountConfig.getAccessKey()))
            {
                AppLog.error("ProviderOAuth2Base", "Error - no OAuth token provided");
                throw new HttpStatusException(HttpURLConnection.HTTP_UNAUTHORIZED);
            }
            requestAccessToken(null);
        }
        // Create any headers

        if (headers == null)
            headers = new HashMap<String, String>();
        // A caller-supplied headers map is changed in place and keeps the Authorization entry
        // afterwards.
        headers.put("Authorization", "Bearer " + oauthInfo.getAccessToken());
        try
        {
            return RestRequestExecutor.requestAs(url, method, headers, body, 30000, clazz, dateFormat);
        }
        catch (HttpStatusException ex)
        {
            // Only one retry: an expired token gives a 401, the token is refreshed, the header
            // replaced and the request sent again. A second 401 propagates, and other status
            // errors are rethrown unchanged.
            if (ex.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                // Refresh token and retry
                requestAccessToken(null);
                headers.put("Authorization", "Bearer " + oauthInfo.getAccessToken());
                return RestRequestExecutor.requestAs(url, method, headers, body, 30000, clazz, dateFormat);
            }
            else
                throw ex;
        }
    }

    /**
     * Same token handling and single 401 retry as executeAuthorized, but returns the opened
     * connection instead of a parsed result. withoutCache forces a token refresh before the
     * request, and cached is passed through to openConnection.
     */
    protected HttpURLConnection openAuthorizedConnection(URL url, HttpMethod method, Map<String, String> headers, String body, boolean cached, boolean withoutCache)
            throws Exception
    {
        ensureAccessToken(withoutCache);
        // Create any headers

        if (headers == null)
            headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + oauthInfo.getAccessToken());
        try
        {
            return RestRequestExecutor.openConnection(url, method, headers, body, cached, 30000);
        }
        catch (HttpStatusException ex)
        {
            if (ex.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                // Refresh token and retry
                requestAccessToken(null);
                headers.put("Authorization", "Bearer " + oauthInfo.getAccessToken());
                return RestRequestExecutor.openConnection(url, method, headers, body, cached, 30000);
            }
            else
                throw ex;
        }
    }

    /**
     * Fetches a token through the refresh path when none is held or a refresh is forced. Without a
     * stored access key it throws a 401 HttpStatusException instead.
     */
    protected void ensureAccessToken(boolean forceRefresh) throws Exception
    {
        if (oauthInfo == null || forceRefresh)
        {
            if (StringUtils.isEmpty(accountConfig.getAccessKey()))
            {
                AppLog.error("ProviderOAuth2Base", "Error - no OAuth token provided");
                throw new HttpStatusException(HttpURLConnection.HTTP_UNAUTHORIZED);
            }

            requestAccessToken(null);
        }
    }
    
    /**
     * Subclass hooks: usesFormBody and usesGetMethod decide how requestAccessToken sends the token
     * request, and getTokenUrl is its endpoint. getScope is used only for the authorization
     * request; getRedirectUri is used for both that request and the code exchange.
     */
    protected abstract boolean usesFormBody();
    protected abstract boolean usesGetMethod();
    protected abstract String getScope();
    protected abstract String getTokenUrl();
    protected abstract String getRedirectUri();

}
