/*
 * Opens SelectServerActivity to pick a WebDAV server, narrowed by the network_filter extra, with
 * request code 1007, the same code the SMB and WebDAV server listeners use.
 */
package dk.ixmerex.android.cloudcaster;

import android.content.Intent;
import android.view.View;

import dk.ixmerex.android.providers.util.DiscoveryProtocol;

class OnDiskServerClickListener implements View.OnClickListener {
    final AccountFragment fragment;

    OnDiskServerClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(),
                SelectServerActivity.class);
        intent.putExtra("networkType", DiscoveryProtocol.WebDAV.toString());
        intent.putExtra("network_filter", "usbCAST");
        fragment.startActivityForResult(intent, 1007);
    }
}
