/*
 * Runs on the UI thread with the request from InitiateAuthRunnable and launches
 * WebviewAuthenticationActivity for request code 1006, passing the request under the
 * PROVIDER_REQUEST extra.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.Intent;

import dk.ixmerex.android.providers.oauth.ProviderAuthRequest;
import dk.ixmerex.android.util.AppLog;

class StartWebviewRunnable implements Runnable {

    final InitiateAuthRunnable initiator;
    final ProviderAuthRequest request;

    StartWebviewRunnable(InitiateAuthRunnable initiator, ProviderAuthRequest request) {
        this.initiator = initiator;
        this.request = request;
    }

    @Override
    public void run() {
        // Start authentication activity
        try {
            Intent intent = new Intent(this.initiator.fragment.getActivity(),
                    WebviewAuthenticationActivity.class);
            intent.putExtra("PROVIDER_REQUEST", this.request);
            this.initiator.fragment.startActivityForResult(intent, 1006);
        } catch (Exception e) {
            // Failures here, such as a detached fragment with no activity, are only logged, and
            // the user sees no login screen.
            AppLog.error("AccountFragment",
                    "Error initiating authentication: " + e.getMessage(), e);
        }
    }
}
