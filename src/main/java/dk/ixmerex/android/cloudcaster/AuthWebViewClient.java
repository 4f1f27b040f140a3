/*
 * Watches the OAuth login WebView for the provider's callback URL and turns it into a result for
 * WebviewAuthenticationActivity. For OAuth 2.0 the "code" query parameter is returned at once. For
 * OAuth 1.0, AccessTokenRunnable exchanges the verifier for an access token on a new thread.
 * Errors are only logged, and a redirect URL longer than 2000 characters is reloaded in
 * URL-decoded form when decoding brings it under that limit.
 */
package dk.ixmerex.android.cloudcaster;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dk.ixmerex.android.providers.enums.AccountType;
import dk.ixmerex.android.providers.oauth.ProviderAuthRequest.OAuthVersion;
import dk.ixmerex.android.providers.util.QueryParser;
import dk.ixmerex.android.providers.util.StringUtils;
import dk.ixmerex.android.util.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class AuthWebViewClient extends WebViewClient {
    final WebviewAuthenticationActivity activity;

    AuthWebViewClient(WebviewAuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // Dismiss progress dialog
        try {
            if (activity.progressDialog != null)
                activity.progressDialog.dismiss();
        } catch (Exception e) {
            AppLog.error("WebviewAuthenticationActivity", "Error dismissing dialog", e);
        }

        activity.currentUrlView.setText(url);

        if (AppLog.isLoggingAll())
            AppLog.verbose("WebviewAuthenticationActivity",
                    "Loaded url: " + url);

        // Versions other than these two are ignored, so no result is delivered for them.
        if (activity.authRequest.getOAuthVersion() == OAuthVersion.OAuth20) {

            // OAuth2
            if (url.startsWith(activity.authRequest.getCallbackUrl())) {

                String code = QueryParser.getParameter(url,
                        "code");

                if (AppLog.isLoggingAll()) {
                    if (StringUtils.isEmpty(code)) {
                        AppLog.verbose(
                                "WebviewAuthenticationActivity",
                                "Couldn't retrieve OAuth 2.0 authCode from url: "
                                        + url);
                    } else {
                        AppLog.verbose("WebviewAuthenticationActivity",
                                "Got OAuth 2.0 authCode");
                    }
                }

                // Called even when code is empty or null; only the logging above tells those cases
                // apart.
                activity.finishWithResponse(
                        null, null, code);
            }
        } else if (activity.authRequest.getOAuthVersion() == OAuthVersion.OAuth10) {
            // OAuth1
            if (url.startsWith(activity.authRequest.getCallbackUrl())) {

                // Dropbox's callback carries its value in oauth_token rather than oauth_verifier,
                // so the parameter name depends on the account type.
                String oAuthVerifier = QueryParser.getParameter(url,
                        (activity.authRequest.getAccountType() == AccountType.Dropbox) ? "oauth_token" : "oauth_verifier");

                // With no verifier nothing is delivered, and the WebView stays on the callback
                // page.
                if (!StringUtils.isEmpty(oAuthVerifier)) {
                    // A separate thread is used because the token exchange is a blocking network
                    // call, which Android does not allow on the UI thread.
                    Thread thread = new Thread(new AccessTokenRunnable(this, oAuthVerifier));
                    thread.start();
                }
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (url != null && url.length() > 2000) {
            AppLog.error("WebviewAuthenticationActivity",
                    "Attempting to shorten long URL: " + url);
            try {
                // Each %XX escape becomes one character, so a 2100-character URL with 60 escapes
                // decodes to 1980 characters and is loaded; a failed decode leaves url unchanged.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                AppLog.error("WebviewAuthenticationActivity",
                        "Error decoding long URL", e);
            }

            if (url.length() <= 2000) {
                AppLog.error("WebviewAuthenticationActivity", "URL shortened: "
                        + url);
                activity.webView.loadUrl(url);
                return true;
            }
        }

        // Returning false lets the WebView load the request as it came.
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {

        if (AppLog.isLoggingAll()) {
            AppLog.error("WebviewAuthenticationActivity",
                    "onReceivedError: " + errorCode + " " + description
                            + " url: " + failingUrl);
        }

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            AppLog.error("WebviewAuthenticationActivity",
                    "onReceivedSslError: " + error.getPrimaryError());
        }

        // The default WebViewClient handling decides what happens; this override only adds the
        // logging.
        super.onReceivedSslError(view, handler, error);
    }

}
