/*
 * Chooses a decoder by the MIME type guessed from the name: videos get a micro-kind frame
 * thumbnail, images decode at reduced size, and other types or failed decodes return null.
 */
package dk.ixmerex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import dk.ixmerex.android.util.files.FileNameUtils;

/** Thumbnails of local image and video files. */
public class ThumbnailLoader {
	public static Drawable getThumbnail(Context context, String filename) {
		String mimeType = FileNameUtils.getMimeType(filename);
		Bitmap bitmap = null;
		if (mimeType.startsWith("video/")) {
			bitmap = ThumbnailUtils.createVideoThumbnail(filename, MediaStore.Images.Thumbnails.MICRO_KIND);
		} else if (mimeType.startsWith("image/")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes one pixel in eight per side, e.g. 4000x3000 becomes 500x375.
			options.inSampleSize = 8;
			bitmap = BitmapFactory.decodeFile(filename, options);
		}
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}
