/*
 * Handles the OK button of the create-folder dialog. It strips every slash from the typed name,
 * trims it and starts a CreateFolderTask for the fragment's account and current folder. The
 * fragment itself goes into the task parameters. The progress spinner is switched on while the
 * task runs, and any exception shows an error toast and is logged instead.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.DialogInterface;
import android.support.v7.app.ActionBarActivity;
import android.widget.EditText;
import android.widget.Toast;

import dk.ixmerex.android.cloudcaster.tasks.CreateFolderTask;
import dk.ixmerex.android.cloudcaster.tasks.FileTaskParams;
import dk.ixmerex.android.util.AppLog;

class CreateFolderClickListener implements DialogInterface.OnClickListener {

    final SelectFileFragment fragment;
    final EditText nameField;

    CreateFolderClickListener(SelectFileFragment selectFileFragment, EditText editText) {
        fragment = selectFileFragment;
        nameField = editText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Slashes are removed before trimming, so " a/b " becomes " ab " and then "ab".
            String name = nameField.getText().toString().replace("/", "").trim();
            new CreateFolderTask().execute(new FileTaskParams[] {new FileTaskParams(fragment,
                    fragment.account, fragment.currentFolder, name) });
            // isAdded guards getActivity, which can return null once the fragment is detached.
            if (fragment.isAdded())
                ((ActionBarActivity) fragment.getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        } catch (Exception ex) {
            if (fragment.isAdded())
                Toast.makeText(fragment.getActivity(), fragment.getText(R.string.err_creating_folder).toString(),
                    Toast.LENGTH_LONG).show();
            AppLog.error("SelectFileFragment", "Error creating folder", ex);
        }

    }

}
