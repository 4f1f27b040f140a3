/*
 * Dialog button handler that renames one favorite to the text in the dialog's input field, then
 * reloads the list, ends action mode and marks the app active. Errors are logged and, if the
 * fragment is still attached, shown as a long toast.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import dk.ixmerex.android.cloudcaster.database.FavoritesController;
import dk.ixmerex.android.cloudcaster.database.dto.Favorite;
import dk.ixmerex.android.util.AppLog;

class RenameFavoriteListener implements DialogInterface.OnClickListener {

    final Favorite favorite;
    final FavoritesFragment fragment;
    final EditText input;

    RenameFavoriteListener(FavoritesFragment fragment, Favorite favorite, EditText input) {
        this.fragment = fragment;
        this.favorite = favorite;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            // The text is passed on exactly as typed, so an empty name reaches updateFavorite
            // unchanged.
            FavoritesController.updateFavorite(favorite, input.getText().toString());
            fragment.reload();
            fragment.finishActionMode();

            AppInstance.setActive(true);

        } catch (Exception ex) {
            if (fragment.isAdded()) {
                Toast error = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.err_renaming).toString(), Toast.LENGTH_LONG);
                error.show();
            }
            AppLog
                    .error("FavoritesFragment", "Error renaming item", ex);
        }
    }
}
