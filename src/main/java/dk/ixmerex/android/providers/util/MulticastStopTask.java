/*
 * Tears down the running discovery while holding the shared lock, off the caller's thread.
 */
package dk.ixmerex.android.providers.util;

final class MulticastStopTask implements Runnable {
	@Override
	public void run() {
		// Release multicast resources
		synchronized (Discovery.lock) {
			Discovery.releaseMulticastResources();
		}
	}
}
