/*
 * Stand-in for the Dropbox SDK 1.x (com.dropbox.client2), which no package registry serves.
 * Written from this app's caller (providers.bitcasa.DropboxProvider); it has only what it uses.
 * The user's OAuth 1 access token and token secret.
 */
package com.dropbox.client2.session;

public class AccessTokenPair {

    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
