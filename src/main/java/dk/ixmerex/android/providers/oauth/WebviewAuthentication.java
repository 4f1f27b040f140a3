/*
 * Runs an OAuth sign-in inside a WebView activity and hands the outcome back to the caller as an
 * activity result. onCreate reads a ProviderAuthRequest from the launching intent, fails at once
 * if there is none, then builds the WebView. For OAuth 1.0 a background thread first fetches a
 * request token through signpost and then loads the authorization page. The page-finished handler
 * later reuses the same consumer and provider to exchange the verifier. For OAuth 2.0 the page
 * loads directly. When a finished page URL starts with the callback URL, the token pair or the
 * code goes back with RESULT_OK.
 */
package dk.ixmerex.android.providers.oauth;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import dk.ixmerex.android.providers.ResourceIds;
import dk.ixmerex.android.providers.ResourceLayouts;
import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.util.AppLog;
import dk.ixmerex.android.providers.util.QueryParser;
import dk.ixmerex.android.providers.util.StringUtils;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.signature.PlainTextMessageSigner;

@SuppressLint("SetJavaScriptEnabled")
public class WebviewAuthentication extends ActionBarActivity {

    private static final String TAG = "WebviewAuthentication";
    public static final int AUTH_RESULT_SUCCESS = 1;
    /**
     * Result code set when the launching intent carries no usable request.
     */
    public static final int AUTH_RESULT_FAIL = 2;
    private FrameLayout mWebContainer;
    /**
     * Shows the URL of the page that finished loading most recently.
     */
    TextView mCurrentUrl;
    WebView mLoginWebView;
    /**
     * Intent extra key for the incoming ProviderAuthRequest; PROVIDER_RESPONSE keys the
     * ProviderAuthResponse that is returned.
     */
    public static final String PROVIDER_REQUEST = "PROVIDER_REQUEST";
    public static final String PROVIDER_RESPONSE = "PROVIDER_RESPONSE";
    ProviderAuthRequest mAuthRequest = null;
    /**
     * Authorization page URL; for OAuth 1.0 it is written by the background thread before it posts
     * the load to the UI thread.
     */
    String mAuthURL = null;
    /**
     * Created on the background thread for OAuth 1.0 only and reused by the page-finished handler
     * for the access-token exchange; both stay null for other versions.
     */
    OAuthConsumer consumer;
    OAuthProvider provider;
    ProgressDialog pd;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            if (pd != null) {
                pd.dismiss();
            }

            // The loading dialog stays up until a page finishes loading or back is pressed.
            pd = new ProgressDialog(this);
            pd.setMessage("Loading...");
            pd.show();

            // Exceptions here, such as a failed cast of the extra, are only logged; mAuthRequest
            // then stays null and the check below ends the activity.
            if (getIntent().hasExtra(PROVIDER_REQUEST)) {
                mAuthRequest = (ProviderAuthRequest) getIntent().getSerializableExtra(PROVIDER_REQUEST);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "Error initializing WebViewAuthentication", ex);
        }

        // Without a request there is nothing to load, so the caller gets AUTH_RESULT_FAIL and no
        // layout is set.
        if (mAuthRequest == null) {
            setResult(AUTH_RESULT_FAIL);
            finish();
            return;
        }

        setContentView(ResourceLayouts.activity_authentication);

        // All cookies are cleared so each sign-in starts without a stored web session.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();

        mCurrentUrl = (TextView) findViewById(ResourceIds.current_url);
        mWebContainer = (FrameLayout) findViewById(ResourceIds.loginWebView);
        // The WebView is built in code and added to the layout's FrameLayout, which lets onDestroy
        // detach it and destroy it.
        mLoginWebView = new WebView(this, null, android.R.attr.webViewStyle);

        // Gives the WebView focus on touch down or up when it lacks it; returning false leaves the
        // event to the WebView's own handling.
        mLoginWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }

        });

        mWebContainer.addView(mLoginWebView);

        if (mAuthRequest.getAccountType() == AccountType.Dropbox) {
            mLoginWebView.getSettings()
                .setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
        }

        mLoginWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mLoginWebView.getSettings().setJavaScriptEnabled(true);
        mLoginWebView.getSettings().setLoadsImagesAutomatically(true);

        // setAllowContentAccess exists only from Honeycomb onward, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mLoginWebView.getSettings().setAllowContentAccess(false);
        }

        mLoginWebView.getSettings().setSavePassword(false);

        mLoginWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs for every finished page, so the dialog closes after the first load and
                // later calls dismiss it again.
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                } catch (Exception ex) {
                    AppLog.error(TAG, "Error dismissing dialog", ex);
                }

                mCurrentUrl.setText(url);
                if (AppLog.isVerbose()) {
                    AppLog.verbose(TAG, "Loaded url: " + url);
                }

                // For OAuth 2.0 the code parameter of the callback URL is passed on as it is; if
                // it comes back null, the result is still RESULT_OK but carries no
                // PROVIDER_RESPONSE extra.
                if (mAuthRequest.getOAuthVersion() == ProviderAuthRequest.OAuthVersion.OAuth20) {
                    // Check if oauth2 has been redirected to valid uri

                    if (url.startsWith(mAuthRequest.getCallbackUrl())) {
                        String authCode = QueryParser.getParameter(url, "code");
                        if (AppLog.isVerbose()) {
                            if (StringUtils.isEmpty(authCode)) {
                                AppLog.verbose(TAG, "Couldn't retrieve OAuth 2.0 authCode from url: " + url);
                            } else {
                                AppLog.verbose(TAG, "Got OAuth 2.0 authCode");
                            }
                        }

                        onAuthTokenRetrieved(null, null, authCode);
                    }
                } else if (mAuthRequest.getOAuthVersion() == ProviderAuthRequest.OAuthVersion.OAuth10) {
                    // Check if url contains the callback parameters
                    // for auth token
                    // if so, onAuthTokenRetrieved()
                    if (url.startsWith(mAuthRequest.getCallbackUrl())) {

                        // The OAuth 1.0 verifier is read from oauth_verifier, or from oauth_token
                        // for Dropbox accounts.
                        String paramStr = "oauth_verifier";

                        // Dropbox oauth verifier start with oauth_token=
                        if (mAuthRequest.getAccountType() == AccountType.Dropbox) {
                            paramStr = "oauth_token";
                        }

                        final String verificationCode = QueryParser.getParameter(url, paramStr);

                        // With no verifier nothing happens, and the activity stays open on the
                        // callback page.
                        if (!StringUtils.isEmpty(verificationCode)) {

                            // The access-token request is network I/O, so it runs on a new thread;
                            // the result is posted back because onAuthTokenRetrieved calls
                            // setResult and finish.
                            new Thread(new Runnable() {

                                public void run() {
                                    try {
                                        // this will populate token and token_secret in consumer

                                        provider.retrieveAccessToken(consumer, verificationCode);

                                        final String token = consumer.getToken();
                                        final String tokenSecret = consumer.getTokenSecret();

                                        runOnUiThread(new Runnable() {

                                            public void run() {
                                                onAuthTokenRetrieved(token, tokenSecret, null);
                                            }
                                        });

                                    } catch (Exception ex) {
                                        // Failures are logged only when verbose logging is on, and
                                        // the activity stays open.
                                        if (AppLog.isVerbose()) {
                                            AppLog.error(TAG, "Error getting access token for OAuth 1.0 authentication", ex);
                                        }
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets every link, including the callback redirect, load in this
                // WebView so that onPageFinished can inspect its URL.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (AppLog.isVerbose()) {
                    AppLog.error(TAG, "onReceivedError: " + errorCode + " " + description + " url: " + failingUrl);
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.FROYO)
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Only the primary error code is logged; the default handling that follows cancels
                // the load.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    AppLog.error(TAG, "onReceivedSslError: " + error.getPrimaryError());
                }

                super.onReceivedSslError(view, handler, error);
            }
        });

        // OAuth 1.0 needs a request token before the user can reach the authorization page, and
        // fetching it is network I/O, so it runs off the UI thread.
        if (mAuthRequest.getOAuthVersion() == ProviderAuthRequest.OAuthVersion.OAuth10) {
            new Thread(new Runnable() {

                public void run() {
                    try {
                        consumer = new CommonsHttpOAuthConsumer(mAuthRequest.getConsumerKey(),
                                mAuthRequest.getConsumerSecret());

                        // Requests to the token endpoints are signed with the PLAINTEXT method.
                        consumer.setMessageSigner(new PlainTextMessageSigner());

                        provider = new CommonsHttpOAuthProvider(mAuthRequest.getRequestTokenURL(),
                                mAuthRequest.getAccessTokenURL(), mAuthRequest.getUserAuthorizationURL());

                        // retrieveRequestToken returns the authorization URL to open and keeps the
                        // request token in consumer for the later exchange.
                        mAuthURL = provider.retrieveRequestToken(consumer, mAuthRequest.getCallbackUrl());

                    } catch (Exception ex) {
                        AppLog.error(TAG, "Error getting oauth ticket", ex);
                    }

                    // This is posted after the try block, so the load runs whether or not the
                    // request token was obtained.
                    runOnUiThread(new Runnable() {

                        public void run() {
                            try {
                                mLoginWebView.loadUrl(mAuthURL);
                            } catch (Exception ex) {
                                AppLog.error(TAG, "Error loading auth url in webview", ex);
                            }
                        }
                    });
                }
            }).start();

        } else {
            // Any version other than OAuth 1.0 needs no token step, so the authorization URL from
            // the request is opened directly.
            mAuthURL = mAuthRequest.getUserAuthorizationURL();
            mLoginWebView.loadUrl(mAuthURL);
        }

    }

    @Override
    public void onBackPressed() {
        try {
            // Closes the dialog before the default back handling finishes the activity without
            // setting a result here.
            if (pd != null) {
                pd.dismiss();
            }

        } catch (Exception ex) {
            AppLog.error(TAG, "Error dismissing dialog", ex);
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // mLoginWebView is null when onCreate returned early for a missing request; the view is
        // removed from its container before it is destroyed.
        if (mLoginWebView != null) {
            mWebContainer.removeAllViews();
            mLoginWebView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button enabled in onCreate only closes the activity, and no result is set here.
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A token pair is stored if either part is non-null, but an auth code, checked second,
     * replaces it under the same key. With all three null, RESULT_OK still comes back without any
     * PROVIDER_RESPONSE extra.
     */
    final void onAuthTokenRetrieved(final String token, final String tokenSecret, final String authCode) {
        Intent returnPayload = new Intent();
        if (token != null || tokenSecret != null) {
            returnPayload.putExtra(PROVIDER_RESPONSE, new ProviderAuthResponse(token, tokenSecret));
        }

        if (authCode != null) {
            returnPayload.putExtra(PROVIDER_RESPONSE, new ProviderAuthResponse(authCode));
        }

        setResult(RESULT_OK, returnPayload);
        finish();
    }
}
