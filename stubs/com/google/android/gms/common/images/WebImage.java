/*
 * Stand-in for Google Play services' com.google.android.gms.common.images.WebImage, which no
 * package registry serves. Written from this app's callers: an image given by its URL.
 */
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {

    private final Uri url;

    /**
     * A null url passes here; the library throws.
     */
    public WebImage(Uri url) {
        this.url = url;
    }

    /** The image's URL. */
    public Uri getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "Image " + url;
    }
}
