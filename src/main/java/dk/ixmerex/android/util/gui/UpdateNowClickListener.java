/*
 * Starts an update through AppUpdater with the running app's package name and the fragment's
 * directDownloadLink. It shows a toast if startUpdate returns false and then dismisses the dialog.
 */
package dk.ixmerex.android.util.gui;

import android.view.View;
import android.widget.Toast;

import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.AppUpdater;

class UpdateNowClickListener implements View.OnClickListener{

	final AppDialogFragment dialog;
	
	UpdateNowClickListener(AppDialogFragment d){
		this.dialog=d;
		
	}
	@Override
	public void onClick(View v) {
		try {
			if (! AppUpdater.startUpdate(dialog.getActivity(), dialog.getActivity().getPackageName(),dialog.directDownloadLink)){
				Toast.makeText(dialog.getActivity(), "App store not found", Toast.LENGTH_LONG).show();
			}				
			// The dialog closes whether or not the update could start.
			dialog.getDialog().dismiss();
		} catch (Exception e){
			AppLog.error("UtilDialogFragment", "Error when clicking button",e);
		}
	}
}
