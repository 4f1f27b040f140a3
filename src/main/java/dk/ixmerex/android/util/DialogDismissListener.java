/*
 * Click listener that dismisses the dialog it was built with; ViewUtils attaches it to a
 * preference dialog's home button.
 */
package dk.ixmerex.android.util;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener
{
	final Dialog dialog;
	DialogDismissListener(Dialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View button) {
		dialog.dismiss();
	}
}
