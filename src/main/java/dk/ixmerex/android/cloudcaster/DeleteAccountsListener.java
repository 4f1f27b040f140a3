package dk.ixmerex.android.cloudcaster;

import android.content.DialogInterface;
import android.widget.Toast;

import dk.ixmerex.android.cloudcaster.database.AccountsController;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;

class DeleteAccountsListener implements DialogInterface.OnClickListener {

    final AccountsFragment fragment;

    DeleteAccountsListener(AccountsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            // Deletes each account with its favorites
            for (IGenericListItemObject obj : fragment.getCheckedItems()) {
                AccountsController.deleteAccount(((AccountListItem) obj).getAccount());
            }
        } catch (Exception ex) {
            if (fragment.isAdded()) {
                Toast.makeText(fragment.getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        fragment.refreshList();
        fragment.finishActionMode();

        AppInstance.setActive(true);
    }
}
