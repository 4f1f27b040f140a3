/*
 * Dialog button handler that deletes every checked favorite of the fragment, then reloads the
 * list, ends action mode and marks the app active. Any failure is shown as a long toast with the
 * exception message.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.DialogInterface;
import android.widget.Toast;

import dk.ixmerex.android.cloudcaster.database.FavoritesController;
import dk.ixmerex.android.cloudcaster.database.dto.Favorite;
import dk.ixmerex.android.util.adapters.IGenericListItemObject;

class DeleteFavoritesListener implements DialogInterface.OnClickListener {

    final FavoritesFragment fragment;

    DeleteFavoritesListener(FavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        try {
            // Each checked item is cast to Favorite, so the list must hold only Favorite objects;
            // a failed delete stops the loop and skips the reload.
            for (IGenericListItemObject obj : fragment.getCheckedItems()) {
                FavoritesController.deleteFavorite((Favorite) obj);
            }
            fragment.reload();
            fragment.finishActionMode();

            AppInstance.setActive(true);

        } catch (Exception ex) {
            if (fragment.isAdded()) {
                Toast.makeText(fragment.getActivity(), fragment.getText(R.string.err_delete).toString() + ": " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
