/*
 * Loads thumbnail drawables by path through ThumbnailLoader and keeps them in a map of soft
 * references, so they can be reused until the garbage collector clears them. loadInto shows a
 * cached drawable at once if one is still held. It then always starts a DrawableFetchThread, which
 * calls fetchDrawable and hands the result to an ImageLoadHandler bound to the target view.
 */
package dk.ixmerex.android.util.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import dk.ixmerex.android.util.AppLog;
import dk.ixmerex.android.util.ThumbnailLoader;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DrawableManager {

	/**
	 * Synchronized because fetchDrawable runs on background threads while loadInto reads the map
	 * from the caller's thread.
	 */
	private final Map<String, SoftReference<Drawable>> drawableCache;
	private static DrawableManager instance = null;

	/**
	 * Creates the shared instance lazily on the first call.
	 */
	public static DrawableManager getInstance(){
		if (instance==null){
			instance = new DrawableManager();
		}
		return instance;
	}
	
	private DrawableManager() {
		drawableCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	}

	final Drawable fetchDrawable(Context context, String filename) {

		// A key can remain after its soft reference has been cleared. In that case get() yields
		// null and the drawable is loaded again.
		if (drawableCache.containsKey(filename)) {
			Drawable d = drawableCache.get(filename).get();
			if (d != null) {
				return d;
			}
		}

		if (AppLog.isLoggingAll())
			AppLog.verbose("DrawableManager", "filename:" + filename);
		Drawable icon = null;
		try {

			icon = ThumbnailLoader.getThumbnail(context,filename);
			
			
			// Only non-null results are cached, so a missing or failed thumbnail is retried on the
			// next request.
			if (icon != null) {
				drawableCache.put(filename, new SoftReference<Drawable>(icon));
				if (AppLog.isLoggingAll())
					AppLog.verbose(
							"DrawableManager",
							"got a thumbnail drawable: "
									+ icon.getBounds() + ", " + icon.getIntrinsicHeight()
									+ "," + icon.getIntrinsicWidth() + ", "
									+ icon.getMinimumHeight() + ","
									+ icon.getMinimumWidth());
			} else {
				if (AppLog.isLoggingAll())
					AppLog.verbose(
							"DrawableManager",
							"could not get thumbnail");
			}

		} catch (Exception e) {
			AppLog.error("DrawableManager", "fetchDrawable failed", e);
			// Exceptions are logged and turned into a null return, which ImageLoadHandler ignores.
			icon = null;
		}
		return icon;
	}

	public void loadInto(Context context, String path, ImageView imageView) {
		// On a cache hit the view gets the drawable immediately. The background fetch below still
		// runs, finds the same cached drawable and sets it again.
		if (drawableCache.containsKey(path)) {
			Drawable d = drawableCache.get(path).get();
			if (d != null) {

				imageView.setImageDrawable(d);
				if (imageView.getDrawable()!=null){
					imageView.getDrawable().setCallback(null);
				}
			}
		}

		// the drawable is fetched on a background thread and handed to the view by the handler,
		// unless the view has been given another path meanwhile
		imageView.setTag(path);
		// The handler is created on the calling thread, so that thread must have a Looper. The
		// handler holds the view weakly and compares the view's tag with path.
		final ImageLoadHandler imageLoadHandler = new ImageLoadHandler(
				imageView, path);
		new DrawableFetchThread(this, context, path, imageLoadHandler).start();
	}

	
}
