/*
 * Saves the fragment's currentVersion under savedVersion in the "versionCheck" preferences and
 * dismisses the dialog. Errors are logged.
 */
package dk.ixmerex.android.util.gui;

import android.content.SharedPreferences;
import android.view.View;

import dk.ixmerex.android.util.AppLog;

class UpdateSkipClickListener implements View.OnClickListener{

	final AppDialogFragment dialog;
	final SharedPreferences.Editor editor;
	UpdateSkipClickListener(AppDialogFragment d, SharedPreferences.Editor editor){
		this.dialog=d;
		this.editor=editor;
	}	
	
	@Override
	public void onClick(View v) {
		try {
			if (editor!=null) {
				// The value is the currentVersion passed into showNewVersionDialog through the
				// arguments Bundle.
				editor.putString("savedVersion", dialog.currentVersion);				
				editor.commit();
			}					
			dialog.getDialog().dismiss();
		} catch (Exception e){
			AppLog.error("UtilDialogFragment", "Error when clicking button",e);
		}
	}
}
