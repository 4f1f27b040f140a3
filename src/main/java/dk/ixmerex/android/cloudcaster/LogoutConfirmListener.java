package dk.ixmerex.android.cloudcaster;

import android.content.DialogInterface;
import android.widget.Toast;

import dk.ixmerex.android.cloudcaster.helpers.AccountSelection;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final AccountFragment fragment;

    LogoutConfirmListener(AccountFragment fragment) {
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
