/*
 * Handles a choice in the storage-path dialog. It clears the fragment's account, resolves the
 * chosen path string through the provider for that null account, and passes the result to
 * setCurrentFolder. With no account, setCurrentFolder makes that folder the browsing root. Errors
 * are shown as a toast.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.DialogInterface;
import android.widget.Toast;

import dk.ixmerex.android.cloudcaster.helpers.ProviderFactory;

import java.util.List;

class LocalPathClickListener implements DialogInterface.OnClickListener {

    final SelectFileFragment fragment;
    final List paths;

    LocalPathClickListener(SelectFileFragment selectFileFragment, List list) {
        fragment = selectFileFragment;
        paths = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            fragment.account = null;

            // which indexes paths, so paths must be the same list, in the same order, that filled
            // the dialog's adapter.
            fragment.currentFolder = ProviderFactory.getProvider(fragment.account)
                .getFileByPath((String) paths.get(which), true);

            // Set current to root and refresh
            fragment.setCurrentFolder(fragment.currentFolder);

        } catch (Exception e) {
            if (fragment.isAdded())
                Toast.makeText(fragment.getActivity(), fragment.getText(R.string.err_unknown) + ": " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

}
