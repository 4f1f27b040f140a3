/*
 * Loads one drawable off the main thread through DrawableManager.fetchDrawable. It then posts the
 * result, which may be null, to an ImageLoadHandler that applies it on the handler's thread.
 */
package dk.ixmerex.android.util.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;

class DrawableFetchThread extends Thread {
	final Context context;
	final String filename;
	final DrawableManager owner;
	final ImageLoadHandler imageLoadHandler;

	DrawableFetchThread(DrawableManager owner, Context ctx, String filename,
			ImageLoadHandler h) {
		this.owner = owner;
		this.context = ctx;
		this.filename = filename;
		this.imageLoadHandler = h;
	}

	@Override
	public void run() {
		Drawable drawable = owner.fetchDrawable(context, filename);
		// ImageLoadHandler does not read the what code 1; the drawable travels in obj.
		Message message = imageLoadHandler.obtainMessage(1, drawable);
		imageLoadHandler.sendMessage(message);
	}
}
