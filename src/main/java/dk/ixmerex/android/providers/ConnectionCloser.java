/*
 * Runnable that ProviderBase.release starts on a new thread once usage reaches zero; it calls
 * closeConnection and logs any exception rather than letting it end the thread.
 */
package dk.ixmerex.android.providers;

import dk.ixmerex.android.providers.util.AppLog;

class ConnectionCloser implements Runnable {
	
	final ProviderBase provider;
	
	ConnectionCloser(ProviderBase provider) {
		this.provider = provider;
	}

	@Override
	public void run() {
		try {
			provider.closeConnection();
		}
		catch(final Exception ex) {
			AppLog.error("ProviderBase", "Error closing connection", ex);
		}
	}
	
}
