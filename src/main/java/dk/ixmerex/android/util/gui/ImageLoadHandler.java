/*
 * Applies a drawable delivered by DrawableFetchThread to an ImageView, but only while the view
 * still exists and its tag equals the path this handler was created for.
 */
package dk.ixmerex.android.util.gui;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class ImageLoadHandler extends Handler {

	private final WeakReference<ImageView> viewRef;
	private final String path;

	ImageLoadHandler(ImageView view, String path) {
		viewRef = new WeakReference<ImageView>(view);
		this.path = path;
	}

	@Override
	public void handleMessage(Message message) {
		ImageView view = viewRef.get();
		// A view reused for another path carries a different tag, so a late result for the old
		// path is dropped.
		if (view != null && path.equals(view.getTag())) {
			try {
				if (message.obj != null) {
					view.setImageDrawable((Drawable) message.obj);
					view.getDrawable().setCallback(null);
				}
			} catch (Exception ex) {

			}
		}
	}
}
