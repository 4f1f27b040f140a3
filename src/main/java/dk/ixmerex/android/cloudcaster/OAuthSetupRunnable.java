/*
 * Builds the OAuth 1.0 signpost consumer and provider on the activity from its auth request, then
 * fetches a request token and stores the resulting authorization URL in authUrl.
 * AuthUrlLoadRunnable is always posted to the UI thread afterwards and reads authUrl, where null
 * means failure.
 */
package dk.ixmerex.android.cloudcaster;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.signature.PlainTextMessageSigner;

import dk.ixmerex.android.util.AppLog;

class OAuthSetupRunnable implements Runnable {

    final WebviewAuthenticationActivity activity;

    OAuthSetupRunnable(WebviewAuthenticationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.consumer = new CommonsHttpOAuthConsumer(
                    activity.authRequest.getConsumerKey(),
                    activity.authRequest.getConsumerSecret());
            // PLAINTEXT signing builds the signature from the consumer and token secrets rather
            // than with an HMAC.
            activity.consumer.setMessageSigner(new PlainTextMessageSigner());

            activity.provider = new CommonsHttpOAuthProvider(
                    activity.authRequest.getRequestTokenURL(),
                    activity.authRequest.getAccessTokenURL(),
                    activity.authRequest.getUserAuthorizationURL());

            activity.authUrl = activity.provider.retrieveRequestToken(
                    activity.consumer, activity.authRequest.getCallbackUrl());

        } catch (Exception e) {
            // Clears any earlier value so that the UI runnable reports the failure.
            activity.authUrl = null;
            AppLog.error("WebviewAuthenticationActivity",
                    "Error getting oauth ticket", e);
        }

        // Load url in main thread
        activity.runOnUiThread(new AuthUrlLoadRunnable(this));
    }
}
