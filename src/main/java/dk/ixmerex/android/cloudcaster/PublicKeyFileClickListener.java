/*
 * Opens SelectFileActivity in local-file selection mode with request code 1004, which separates
 * its result from the private-key picker's code 1005 for the same action.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.Intent;
import android.view.View;

class PublicKeyFileClickListener implements View.OnClickListener {
    final AccountFragment fragment;

    PublicKeyFileClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(),
                SelectFileActivity.class);
        intent.putExtra("dk.ixmerex.android.cloudcaster.intentAction", "dk.ixmerex.android.cloudcaster.selectlocalfile");
        fragment.startActivityForResult(intent, 1004);
    }
}
