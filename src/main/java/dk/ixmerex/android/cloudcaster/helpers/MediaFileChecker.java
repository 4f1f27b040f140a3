package dk.ixmerex.android.cloudcaster.helpers;

import android.net.Uri;

import com.google.android.gms.cast.s;
import com.google.android.gms.cast.u;
import com.google.android.gms.common.images.WebImage;

import dk.ixmerex.android.cloudcaster.server.MediaServerSession;
import dk.ixmerex.android.util.files.FileNameUtils;

/**
 * Which files the player and the cast device take (audio, video and images, by the MIME type of
 * the file name), and the cast MediaInfo of a playlist entry.
 */
public class MediaFileChecker {

	public static boolean isMediaFile(String fileName) {
		String mimeType = FileNameUtils.getMimeType(fileName);
		return mimeType.startsWith("video/") || mimeType.startsWith("audio/") || mimeType.startsWith("image/");
	}

	/**
	 * The MediaInfo of a playlist entry: its URL as content id, its MIME type, a buffered stream
	 * and metadata of type movie, music track or photo with the file name as title and the
	 * session's name (where it streams from) on the author line; a photo is its own image.
	 */
	public static s toMediaInfo(MediaServerSession session) {
		String mimeType = session.getMimeType();
		u metadata;
		if (mimeType.startsWith("image/")) {
			metadata = new u(u.MEDIA_TYPE_PHOTO);
			metadata.putString(u.KEY_ARTIST, session.getName());
			metadata.addImage(new WebImage(Uri.parse(session.getUrl())));
		} else if (mimeType.startsWith("audio/")) {
			metadata = new u(u.MEDIA_TYPE_MUSIC_TRACK);
			metadata.putString(u.KEY_ARTIST, session.getName());
		} else {
			metadata = new u(u.MEDIA_TYPE_MOVIE);
			metadata.putString(u.KEY_SUBTITLE, session.getName());
		}
		metadata.putString(u.KEY_TITLE, session.getFile().getName());
		return new s(session.getUrl(), mimeType, s.STREAM_TYPE_BUFFERED, metadata, s.UNKNOWN_DURATION);
	}
}
