/*
 * Carries one found server to the UI thread, where run hands it to addServer for filtering and
 * listing.
 */
package dk.ixmerex.android.cloudcaster;

class ServerFoundRunnable implements Runnable {

	final SelectServerActivity activity;
	final ServerListItem server;

	ServerFoundRunnable(SelectServerActivity activity, ServerListItem server) {
		this.activity = activity;
		this.server = server;
	}

	@Override
	public void run() {
		activity.addServer(server);
	}
}
