/*
 * Supplies the store AppUpdater branches on; nothing in this class assigns it after
 * initialisation, so it stays GooglePlay.
 */
package dk.ixmerex.android.util;

public class AppStoreProvider {
	private static AppStore store = AppStore.GooglePlay;
	
	public static AppStore getStore() { return store; }
}
