/*
 * Dialog button handler that logs the current account selection out and closes the host activity,
 * showing any failure as a toast with the exception message if the fragment is still attached.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.DialogInterface;
import android.widget.Toast;

import dk.ixmerex.android.cloudcaster.helpers.AccountSelection;

class DiscardChangesListener implements DialogInterface.OnClickListener {
    final AccountFragment fragment;

    DiscardChangesListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            AccountSelection.logout();
            this.fragment.getActivity().finish();
        } catch (Exception e) {
            if (this.fragment.isAdded())
                Toast.makeText(this.fragment.getActivity(), e.getMessage(),
                        Toast.LENGTH_LONG).show();
        }
    }
}
