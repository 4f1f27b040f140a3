/*
 * Saves a folder as a favorite when the positive button of the name dialog is pressed, using the
 * typed name and the fragment's current account. On success the selection mode is closed; on
 * failure a generic error toast is shown.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import dk.ixmerex.android.cloudcaster.database.FavoritesController;
import dk.ixmerex.android.providers.file.ProviderFile;
import dk.ixmerex.android.util.AppLog;

class FavoriteSaveListener implements DialogInterface.OnClickListener {

	final MediaBrowserFragment fragment;
	final EditText nameInput;
	final ProviderFile file;
	
	FavoriteSaveListener(MediaBrowserFragment fragment, EditText nameInput, ProviderFile file) {
		this.fragment = fragment;
		this.nameInput = nameInput;
		this.file = file;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try					
		{
			// A null result from createFavorite is treated as a failure and gets the same toast as
			// a thrown exception.
			if (FavoritesController.createFavorite(nameInput.getText().toString(), fragment.account, file) == null)
			{
				// The toast needs an attached fragment, because it uses getActivity and getText.
				if (fragment.isAdded())
				{
					Toast.makeText(fragment.getActivity(), fragment.getText(R.string.err_unknown).toString(), Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				fragment.finishActionMode();
				// The app is marked active only after the favorite has been created.
				AppInstance.setActive(true);
			}					
		}
		catch (Exception ex)
		{
			if (fragment.isAdded())
			{
				Toast.makeText(fragment.getActivity(), fragment.getText(R.string.err_unknown).toString(), Toast.LENGTH_LONG).show();
			}
			AppLog.error("MediaBrowserFragment", "Error adding favorite", ex);					
		}
	}
	
}
