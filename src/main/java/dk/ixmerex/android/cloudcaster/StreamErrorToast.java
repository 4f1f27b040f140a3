/*
 * UI-thread runnable posted by CastStreamer on failure; it shows a long streaming-error toast,
 * checking again that the fragment is still attached.
 */
package dk.ixmerex.android.cloudcaster;

import android.widget.Toast;

class StreamErrorToast implements Runnable {

	final CastStreamer parent;

	StreamErrorToast(CastStreamer castStreamer) {
		parent = castStreamer;
	}

	public void run() {
		if (parent.fragment.isAdded()) {
			Toast.makeText(parent.fragment.getActivity(),
					parent.fragment.getString(R.string.err_streaming_file),
					Toast.LENGTH_LONG).show();
		}
	}
}
