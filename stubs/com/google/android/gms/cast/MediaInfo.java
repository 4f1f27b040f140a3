/*
 * Stand-in for Google Play services' com.google.android.gms.cast.MediaInfo, which no package
 * registry serves. A media item for a cast device: its content id (the URL the device streams),
 * MIME type, stream type, metadata and, when known, duration.
 */
package com.google.android.gms.cast;

public final class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    /** Stream duration of a media item whose duration is not known. */
    public static final long UNKNOWN_DURATION = -1L;

    private final String contentId;
    private final String contentType;
    private final int streamType;
    private final MediaMetadata metadata;
    private final long streamDuration;

    /** streamDuration in milliseconds, or UNKNOWN_DURATION. */
    public MediaInfo(String contentId, String contentType, int streamType, MediaMetadata metadata, long streamDuration) {
        this.contentId = contentId;
        this.contentType = contentType;
        this.streamType = streamType;
        this.metadata = metadata;
        this.streamDuration = streamDuration;
    }

    /** The content id, here the media's URL. */
    public String getContentId() {
        return contentId;
    }

    /** The stream type: 1 buffered, 2 live. */
    public int getStreamType() {
        return streamType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public String getContentType() {
        return contentType;
    }

    /** Duration in milliseconds, or UNKNOWN_DURATION. */
    public long getStreamDuration() {
        return streamDuration;
    }

    @Override
    public String toString() {
        return "MediaInfo{ contentId=" + contentId + ", contentType=" + contentType + ", streamType="
                + streamType + ", mediaType=" + metadata.getMediaType() + " }";
    }
}
