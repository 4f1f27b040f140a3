/*
 * Two kinds of storage used by the app: local and remote.
 */
package dk.ixmerex.android.cloudcaster;

public enum StorageLocation {
	LOCAL, REMOTE
}
