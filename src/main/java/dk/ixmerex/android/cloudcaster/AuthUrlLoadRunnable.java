/*
 * Runs on the UI thread after OAuthSetupRunnable. A null authUrl means no request token was
 * obtained, so the progress dialog is closed and an error toast is shown; otherwise the WebView
 * opens the authorization page.
 */
package dk.ixmerex.android.cloudcaster;

import android.widget.Toast;

import dk.ixmerex.android.util.AppLog;

class AuthUrlLoadRunnable implements Runnable {
    final OAuthSetupRunnable setup;

    AuthUrlLoadRunnable(OAuthSetupRunnable setup) {
        this.setup = setup;
    }

    @Override
    public void run() {
        try {
            if (setup.activity.authUrl == null) {

                // Dismiss progress dialog
                if (setup.activity.progressDialog != null)
                    setup.activity.progressDialog.dismiss();

                Toast.makeText(setup.activity,
                        "Error getting OAuth request token", Toast.LENGTH_LONG)
                        .show();
            } else {
                // Later page loads reach AuthWebViewClient, which watches for the callback URL.
                setup.activity.webView.loadUrl(setup.activity.authUrl);
            }
        } catch (Exception e) {
            AppLog.error("WebviewAuthenticationActivity",
                    "Error loading auth url in webview", e);
        }
    }
}
