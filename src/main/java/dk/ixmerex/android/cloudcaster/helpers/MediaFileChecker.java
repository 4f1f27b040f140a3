package dk.ixmerex.android.cloudcaster.helpers;

import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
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
		// A name whose type has none of these three prefixes is not media.
		return mimeType.startsWith("video/") || mimeType.startsWith("audio/") || mimeType.startsWith("image/");
	}

	/**
	 * The MediaInfo of a playlist entry: its URL as content id, its MIME type, a buffered stream
	 * and metadata of type movie, music track or photo with the file name as title and the
	 * session's name (where it streams from) on the author line; a photo is its own image.
	 */
	public static MediaInfo toMediaInfo(MediaServerSession session) {
		String mimeType = session.getMimeType();
		MediaMetadata metadata;
		// Anything that is neither image nor audio gets movie metadata.
		if (mimeType.startsWith("image/")) {
			metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
			metadata.putString(MediaMetadata.KEY_ARTIST, session.getName());
			metadata.addImage(new WebImage(Uri.parse(session.getUrl())));
		} else if (mimeType.startsWith("audio/")) {
			metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
			metadata.putString(MediaMetadata.KEY_ARTIST, session.getName());
		} else {
			metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
			// Movie metadata carries the name as subtitle instead of artist.
			metadata.putString(MediaMetadata.KEY_SUBTITLE, session.getName());
		}
		metadata.putString(MediaMetadata.KEY_TITLE, session.getFile().getName());
		// The URL is also the content id. The duration is left unknown.
		return new MediaInfo(session.getUrl(), mimeType, MediaInfo.STREAM_TYPE_BUFFERED, metadata, MediaInfo.UNKNOWN_DURATION);
	}
}
