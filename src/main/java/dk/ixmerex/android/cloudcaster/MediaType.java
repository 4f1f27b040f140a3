/*
 * Media kinds the app distinguishes: still images, audio and video.
 */
package dk.ixmerex.android.cloudcaster;

public enum MediaType {
	IMAGE, AUDIO, VIDEO
}
