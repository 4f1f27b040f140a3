/*
 * Stand-in for Google Play services' com.google.android.gms.cast.ApplicationMetadata, which no
 * package registry serves. The app only passes it through the cast callbacks; the cast device
 * stand-in (com.google.sample.castcompanionlibrary.cast.VideoCastManager) hands one over when its
 * receiver application is connected.
 */
package com.google.android.gms.cast;

public final class ApplicationMetadata {

    private final String applicationId;
    private final String name;

    /**
     * This constructor is public here; the library gives apps no public constructor.
     */
    public ApplicationMetadata(String applicationId, String name) {
        this.applicationId = applicationId;
        this.name = name;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ApplicationMetadata{ applicationId=" + applicationId + ", name=" + name + " }";
    }
}
