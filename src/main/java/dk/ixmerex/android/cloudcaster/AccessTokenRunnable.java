/*
 * Exchanges the OAuth 1.0 verifier taken from the callback URL for an access token off the UI
 * thread. It then hands the token pair to the activity on the UI thread through
 * TokenDeliveryRunnable, or a pair of nulls on any failure.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.util.AppLog;

class AccessTokenRunnable implements Runnable {

    final AuthWebViewClient client;
    final String verifier;

    AccessTokenRunnable(AuthWebViewClient client, String verifier) {
        this.client = client;
        this.verifier = verifier;
    }

    @Override
    public void run() {

        try {
            // This is a blocking network call, and the consumer keeps the resulting token and
            // secret, which are read back just below.
            this.client.activity.provider.retrieveAccessToken(
                    this.client.activity.consumer, this.verifier);

            String token = this.client.activity.consumer.getToken();
            String tokenSecret = this.client.activity.consumer.getTokenSecret();

            this.client.activity.runOnUiThread(new TokenDeliveryRunnable(this, token, tokenSecret));

        } catch (Exception e) {
            if (AppLog.isLoggingAll())
                AppLog.error("WebviewAuthenticationActivity",
                        "Error getting access token for OAuth 1.0 authentication",
                        e);
            // no token: the account editor is told that the login failed
            this.client.activity.runOnUiThread(new TokenDeliveryRunnable(this, null, null));
        }
    }
}
