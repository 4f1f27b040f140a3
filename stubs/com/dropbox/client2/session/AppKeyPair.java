/*
 * Stand-in for the Dropbox SDK 1.x (com.dropbox.client2), which no package registry serves.
 * Written from this app's caller (providers.bitcasa.DropboxProvider); it has only what it uses.
 * The app's key and secret (OAuth 1 consumer key and secret).
 */
package com.dropbox.client2.session;

public class AppKeyPair {

    public final String key;
    public final String secret;

    public AppKeyPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
