/*
 * Starts an OAuth login on a background thread. It builds the account's provider, asks it for an
 * authentication request, and posts StartWebviewRunnable to the UI thread to open the login screen
 * with that request.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.providers.oauth.IOAuthProvider;
import dk.ixmerex.android.providers.oauth.ProviderAuthRequest;
import dk.ixmerex.android.util.AppLog;

class InitiateAuthRunnable implements Runnable {
    final AccountFragment fragment;

    InitiateAuthRunnable(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            FileProvider provider = ProviderFactory
                    .createProvider(this.fragment.account, false);
            // The cast expects the account's provider to implement IOAuthProvider; if it does not,
            // the ClassCastException is caught below and only logged.
            ProviderAuthRequest request = ((IOAuthProvider) provider)
                    .initiateAuthentication();

            this.fragment.getActivity().runOnUiThread(new StartWebviewRunnable(this, request));

        } catch (Exception e) {
            AppLog.error("AccountFragment",
                    "Error initiating authentication: " + e.getMessage(), e);
        }
    }

}
