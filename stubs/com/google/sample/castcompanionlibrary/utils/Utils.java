/*
 * Stand-in for the cast companion library's Utils, which no package registry serves: the
 * preference getters, formatMillis, getImageUrl and toMediaInfo.
 */
package com.google.sample.castcompanionlibrary.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.Locale;

public final class Utils {

    /** Bundle keys of a media item (as the library's fromMediaInfo writes them). */
    public static final String KEY_URL = "movie-urls";
    public static final String KEY_CONTENT_TYPE = "content-type";
    public static final String KEY_STREAM_TYPE = "stream-type";
    public static final String KEY_STREAM_DURATION = "stream-duration";
    public static final String KEY_MEDIA_TYPE = "media-type";
    public static final String KEY_IMAGES = "images";

    /** Metadata strings are kept in the bundle under their own metadata keys. */
    private static final String METADATA_KEY_PREFIX = "com.google.android.gms.cast.metadata.";

    private Utils() {
    }

    /** The float under key in the default preferences, Float.MIN_VALUE when unset. */
    public static float getFloatFromPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, Float.MIN_VALUE);
    }

    /** The string under key in the default preferences, null when unset. */
    public static String getStringFromPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    /** h:mm:ss, or mm:ss under an hour. */
    public static String formatMillis(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** The URL of the metadata's image at index, or null when there is none. */
    public static String getImageUrl(MediaInfo info, int index) {
        MediaMetadata metadata = info.getMetadata();
        if (metadata.getImages().size() <= index) {
            return null;
        }
        return metadata.getImages().get(index).getUrl().toString();
    }

    /**
     * The media item a bundle describes. The bundle holds the URL under KEY_URL, the
     * MIME type under KEY_CONTENT_TYPE, the stream type under KEY_STREAM_TYPE (buffered when
     * absent), the duration under KEY_STREAM_DURATION (unknown when absent), the metadata type
     * under KEY_MEDIA_TYPE (movie when absent), each metadata string under its own metadata key
     * ("com.google.android.gms.cast.metadata.TITLE", ...) and the image URLs as a string list
     * under KEY_IMAGES.
     */
    public static MediaInfo toMediaInfo(Bundle wrapper) {
        if (wrapper == null) {
            return null;
        }
        MediaMetadata metadata = new MediaMetadata(wrapper.getInt(KEY_MEDIA_TYPE, MediaMetadata.MEDIA_TYPE_MOVIE));
        for (String key : wrapper.keySet()) {
            if (key.startsWith(METADATA_KEY_PREFIX)) {
                metadata.putString(key, wrapper.getString(key));
            }
        }
        ArrayList<String> images = wrapper.getStringArrayList(KEY_IMAGES);
        if (images != null) {
            for (String url : images) {
                metadata.addImage(new WebImage(Uri.parse(url)));
            }
        }
        return new MediaInfo(wrapper.getString(KEY_URL), wrapper.getString(KEY_CONTENT_TYPE),
                wrapper.getInt(KEY_STREAM_TYPE, MediaInfo.STREAM_TYPE_BUFFERED), metadata,
                wrapper.getLong(KEY_STREAM_DURATION, MediaInfo.UNKNOWN_DURATION));
    }
}
