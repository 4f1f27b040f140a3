/*
 * Button click handler that reruns the account fragment's connection test.
 */
package dk.ixmerex.android.cloudcaster;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final AccountFragment fragment;

    ReloadClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.testConnection();
    }
}
