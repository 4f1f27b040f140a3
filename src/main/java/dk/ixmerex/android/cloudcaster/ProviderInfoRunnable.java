/*
 * Refreshes an account's quota information on a background thread by building the provider,
 * fetching quota and saving the account. When info came back and the fragment is still attached,
 * it posts ProviderInfoUiRunnable to show the info. Failures are only logged, along with the HTTP
 * error details when present.
 */
package dk.ixmerex.android.cloudcaster;

import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;
import dk.ixmerex.android.providers.FileProvider;
import dk.ixmerex.android.providers.exceptions.HttpErrorResponseException;
import dk.ixmerex.android.util.AppLog;

class ProviderInfoRunnable implements Runnable {
    final AccountFragment fragment;

    ProviderInfoRunnable(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            FileProvider provider = ProviderFactory.createProvider(
                    this.fragment.account, true);
            provider.retain();

            this.fragment.accountInfo = provider.getQuota(true);

            // The account is saved even when no quota info was returned.
            ProviderFactory.persistAccount(this.fragment.account);

            if (this.fragment.accountInfo != null) {
                // A detached fragment has no activity to post to.
                if (!this.fragment.isAdded()) {
                    return;
                }

                this.fragment.getActivity().runOnUiThread(new ProviderInfoUiRunnable(this));
            }
        } catch (Exception e) {
            AppLog.error("AccountFragment", "Couldn't get provider info", e);

            // HTTP errors can carry a separate detail text, which is logged on its own line.
            if (e instanceof HttpErrorResponseException) {
                HttpErrorResponseException pe = ((HttpErrorResponseException) e);
                if (pe.getDetails() != null)
                    AppLog.error("AccountFragment", "Detailed error: " + pe.getDetails());
            }
        }

    }
}
