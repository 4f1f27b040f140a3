/*
 * Runs a provider's OAuth login in an embedded WebView and hands the result back to the caller.
 * onCreate reads the ProviderAuthRequest from the intent, finishing with RESULT_CANCELED if there
 * is none. It then clears cookies and builds the WebView with AuthWebViewClient attached. Next it
 * either starts OAuthSetupRunnable on a new thread for OAuth 1.0 or loads the request's
 * authorization URL directly for any other version. finishWithResponse ends the flow with
 * RESULT_OK, and the progress dialog opened in onCreate is dismissed on Back and in onDestroy.
 */
package dk.ixmerex.android.cloudcaster;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.oauth.ProviderAuthRequest;
import dk.ixmerex.android.providers.oauth.ProviderAuthRequest.OAuthVersion;
import dk.ixmerex.android.providers.oauth.ProviderAuthResponse;
import dk.ixmerex.android.util.AppLog;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

@SuppressLint("SetJavaScriptEnabled")
public class WebviewAuthenticationActivity extends ActionBarActivity {

    /**
     * Null until read from the intent; onCreate stops and cancels while it is still null.
     */
    ProviderAuthRequest authRequest = null;
    OAuthConsumer consumer;
    OAuthProvider provider;
    String authUrl = null;
    ProgressDialog progressDialog;
    WebView webView;
    TextView currentUrlView;
    private FrameLayout webContainer;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(AppInstance.getThemeResId());
        super.onCreate(savedInstanceState);
        AppInstance.updateLocale();

        // Enable back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A failure while building the dialog or reading the extra is only logged and leaves
        // authRequest null, which the check below turns into a cancel.
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();

            if (getIntent().hasExtra("PROVIDER_REQUEST")) {
                authRequest = (ProviderAuthRequest) getIntent().getSerializableExtra("PROVIDER_REQUEST");
            }
        } catch (Exception e) {
            AppLog.error("WebviewAuthenticationActivity", "Error initializing authentication", e);
        }

        if (authRequest == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_authentication);

        // Start the login without cookies from an earlier session
        CookieSyncManager.createInstance(this);
        // CookieSyncManager.createInstance runs first because older platform versions need it
        // before CookieManager is used.
        CookieManager.getInstance().removeAllCookie();

        currentUrlView = (TextView) findViewById(R.id.current_url);
        webContainer = (FrameLayout) findViewById(R.id.loginWebView);
        // Created in code and added to the container, so onDestroy can detach and destroy it.
        webView = new WebView(this, null, android.R.attr.webViewStyle);
        webView.setOnTouchListener(new WebViewFocusListener());
        webContainer.addView(webView);

        // Only this account type gets a fixed user agent string; all others keep the WebView
        // default.
        if (authRequest.getAccountType() == AccountType.Dropbox) {
            webView.getSettings().setUserAgentString(
                    "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setAllowContentAccess(false);
        }
        // setSavePassword is deprecated, hence the suppression on onCreate; false keeps the
        // WebView from offering to store typed passwords.
        webView.getSettings().setSavePassword(false);
        webView.setWebViewClient(new AuthWebViewClient(this));

        if (authRequest.getOAuthVersion() == OAuthVersion.OAuth10) {
            // Get a request token first, then load the authorization url
            new Thread(new OAuthSetupRunnable(this)).start();
        } else {
            authUrl = authRequest.getUserAuthorizationURL();
            webView.loadUrl(authUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppInstance.enforcePinLock(this);
    }

    @Override
    public void onBackPressed() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            AppLog.error("WebviewAuthenticationActivity", "Error dismissing dialog", e);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Also reached after the early finish in onCreate, when webView is still null and only the
        // dialog needs closing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (webView != null) {
            webContainer.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the retrieved OAuth 1.0 token and secret, or the OAuth 2.0
     * authorization code, to the account editor.
     */
    final void finishWithResponse(String token, String tokenSecret, String authCode) {
        Intent result = new Intent();
        // A token or a secret alone is enough to build a token response.
        if (token != null || tokenSecret != null) {
            result.putExtra("PROVIDER_RESPONSE", new ProviderAuthResponse(token, tokenSecret));
        }
        // An auth code is written under the same key and so replaces any token response; if all
        // three are null, RESULT_OK carries no response extra.
        if (authCode != null) {
            result.putExtra("PROVIDER_RESPONSE", new ProviderAuthResponse(authCode));
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
