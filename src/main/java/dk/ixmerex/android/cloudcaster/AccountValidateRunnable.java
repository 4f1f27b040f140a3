/*
 * Completes a provider's OAuth login on a background thread by parsing the result intent from the
 * web login and letting the provider finish authentication. On success it copies the access key
 * and secret into the account, fetches quota info and marks the login validated. Every path,
 * exceptions included, posts AccountLoginResultRunnable to the UI thread, which reads the flags
 * set here.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.providers.oauth.IOAuthProvider;
import dk.ixmerex.android.providers.oauth.ProviderAuthResponse;
import dk.ixmerex.android.util.AppLog;

class AccountValidateRunnable implements Runnable {
    final AccountFragment fragment;

    AccountValidateRunnable(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FileProvider provider = null;
        try {
            ProviderAuthResponse response = ProviderFactory.parseResponse(this.fragment.lastResultIntent);
            provider = ProviderFactory.createProvider(this.fragment.account, false);
            // Paired with release() in the finally block, so the provider is released whether
            // authentication succeeds, fails or throws.
            provider.retain();
            boolean authSucceeded = ((IOAuthProvider) provider).finishAuthentication(response);
            if (authSucceeded) {

                if (AppLog.isLoggingAll())
                    AppLog.verbose("AccountFragment", "Authentication succeeded");

                this.fragment.account.setAccessKey(provider.getAccountConfig()
                        .getAccessKey());
                this.fragment.account.setAccessSecret(provider
                        .getAccountConfig().getAccessSecret());

                // If this throws, the catch below runs before authSucceeded is set, so the user
                // sees the failure message even though the keys were already copied into the
                // account.
                this.fragment.accountInfo = provider.getQuota(true);

                this.fragment.account.setLoginValidated(true);
                this.fragment.authSucceeded = true;

                if (AppLog.isLoggingAll())
                    AppLog.verbose("AccountFragment", "Account info retrieved");
            } else {
                this.fragment.lastResultCode = 0;

                if (AppLog.isLoggingAll())
                    AppLog.error("AccountFragment", "Authentication failed");
            }

            // the result runnable shows the success or failure
            this.fragment.getActivity().runOnUiThread(new AccountLoginResultRunnable(this));

        } catch (Exception e) {
            this.fragment.lastResultCode = 0;
            AppLog.error("AccountFragment", "Error validating account", e);
            this.fragment.getActivity().runOnUiThread(new AccountLoginResultRunnable(this));
        } finally {
            if (provider != null)
                provider.release();
        }
    }
}
