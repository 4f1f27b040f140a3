/*
 * Click handler that dismisses the dialog, whichever button was pressed.
 */
package dk.ixmerex.android.util;

import android.content.DialogInterface;

final class DialogButtonDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
