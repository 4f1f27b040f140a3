/*
 * Runs on the UI thread after AccountValidateRunnable finishes: it shows a success or failure
 * toast, refreshes the account views and clears the fragment's per-attempt result state.
 */
package dk.ixmerex.android.cloudcaster;

import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

class AccountLoginResultRunnable implements Runnable {
    final AccountValidateRunnable validator;

    AccountLoginResultRunnable(AccountValidateRunnable validator) {
        this.validator = validator;
    }

    @Override
    public void run() {

        // Skips everything when the fragment is detached, because getActivity() returns null then.
        if (!this.validator.fragment.isAdded()) return;

        Toast.makeText(this.validator.fragment.getActivity(),
                this.validator.fragment.authSucceeded ? this.validator.fragment
                        .getString(R.string.login_success) : this.validator.fragment
                        .getString(R.string.login_fail),
                Toast.LENGTH_LONG).show();
        this.validator.fragment.showAccountInfo(this.validator.fragment.accountInfo);
        this.validator.fragment.bindAccountToViews();
        // Reset so that the next validation counts as failed unless it sets the flag to true
        // again.
        this.validator.fragment.authSucceeded = false;
        this.validator.fragment.lastResultCode = 0;

        ((ActionBarActivity) this.validator.fragment.getActivity())
                .setSupportProgressBarIndeterminateVisibility(false);

    }
}
