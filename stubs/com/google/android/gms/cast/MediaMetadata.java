/*
 * Stand-in for Google Play services' com.google.android.gms.cast.MediaMetadata, which no package
 * registry serves. Metadata of a media item: its type, string values under the library's keys
 * ("com.google.android.gms.cast.metadata.TITLE", ...) and a list of images.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
    public static final int MEDIA_TYPE_PHOTO = 4;

    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    public static final String KEY_ARTIST = "com.google.android.gms.cast.metadata.ARTIST";
    public static final String KEY_ALBUM_ARTIST = "com.google.android.gms.cast.metadata.ALBUM_ARTIST";

    private final int mediaType;
    private final Map<String, String> values = new LinkedHashMap<String, String>();
    private final List<WebImage> images = new ArrayList<WebImage>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    /** The media type, one of the MEDIA_TYPE_ constants. */
    public int getMediaType() {
        return mediaType;
    }

    /** The string stored under key, or null. */
    public String getString(String key) {
        return values.get(key);
    }

    /** The images; the list itself, as in the real library. */
    public List<WebImage> getImages() {
        return images;
    }

    public void putString(String key, String value) {
        // Any key is taken here, unlike the library, which throws IllegalArgumentException for an
        // empty key or one that is not a string key.
        values.put(key, value);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }
}
