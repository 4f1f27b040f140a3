/*
 * The four states a player can report: playing, paused, buffering, idle.
 */
package dk.ixmerex.android.cloudcaster;

public enum PlaybackState {
	PLAYING, PAUSED, BUFFERING, IDLE
}
