/*
 * A thread-safe connection manager that makes sure the idle-connection reaper is running whenever
 * a connection is requested. Once the pool empties, the reaper stops, and the next request starts
 * it again.
 */
package dk.ixmerex.android.providers.rest;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

class ReapingConnManager extends ThreadSafeClientConnManager
{
	public ReapingConnManager(HttpParams params, SchemeRegistry registry)
	{
		super(params, registry);
	}
	
	@Override
	public ClientConnectionRequest requestConnection(HttpRoute route, Object state)
	{
		// Runs on every connection request. Connections idle for 20 seconds are closed, and the
		// pool is checked every 5 seconds; after the first start the call only checks instance
		// under the lock.
		IdleConnectionReaper.ensureStarted(this, 20, 5);
		
		return super.requestConnection(route, state);
	}
};
