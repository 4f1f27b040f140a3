/*
 * Stand-in for the Dropbox SDK 1.x (com.dropbox.client2), which no package registry serves.
 * Written from this app's caller (providers.bitcasa.DropboxProvider); it has only what it uses.
 */
package com.dropbox.client2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RESTUtility {

    private RESTUtility() {
    }

    /**
     * Parses a Dropbox API v1 date (RFC 1123 style, e.g. "Sat, 21 Aug 2010 22:31:20 +0000").
     * Returns null when the text is null or not such a date.
     */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        // SimpleDateFormat is not thread-safe: one per call
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        try {
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
