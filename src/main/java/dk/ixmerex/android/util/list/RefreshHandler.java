/*
 * Calls the fragment's onDataLoaded on message 999 and passes other codes to Handler. It holds the
 * fragment weakly, so a message that arrives after the fragment is collected does nothing.
 */
package dk.ixmerex.android.util.list;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class RefreshHandler extends Handler {

	private final WeakReference<BaseListFragment> fragmentRef;

	RefreshHandler(BaseListFragment fragment) {
		super();
		fragmentRef = new WeakReference<BaseListFragment>(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 999:
				BaseListFragment fragment = fragmentRef.get();
				if (fragment != null) {
					fragment.onDataLoaded();
				}
				break;
			default:
				super.handleMessage(msg);
		}
	}
}
