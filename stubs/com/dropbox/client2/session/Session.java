/*
 * Stand-in for the Dropbox SDK 1.x (com.dropbox.client2), which no package registry serves.
 * Written from this app's caller (providers.bitcasa.DropboxProvider); it has only what it uses.
 * Holds the app keys, the access type and, once linked, the user's access token, which DropboxAPI
 * signs its calls with.
 */
package com.dropbox.client2.session;

public abstract class Session {

    /** DROPBOX: the whole Dropbox, root "dropbox" in the API paths. */
    public enum AccessType {
        /**
         * Only DROPBOX exists here, unlike the SDK, which also has APP_FOLDER.
         */
        DROPBOX
    }

    private final AppKeyPair appKeyPair;
    private final AccessType accessType;
    private final AccessTokenPair accessTokenPair;

    protected Session(AppKeyPair appKeyPair, AccessType accessType, AccessTokenPair accessTokenPair) {
        this.appKeyPair = appKeyPair;
        this.accessType = accessType;
        this.accessTokenPair = accessTokenPair;
    }

    public AppKeyPair getAppKeyPair() {
        return appKeyPair;
    }

    public AccessType getAccessType() {
        return accessType;
    }

    /** Null while the session is not linked to a user. */
    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }
}
