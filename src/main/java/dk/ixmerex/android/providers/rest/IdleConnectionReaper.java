/*
 * A background thread that keeps a connection pool lean. Every check interval it closes expired
 * connections and those idle longer than the timeout. When the pool is empty it clears the static
 * instance and ends, so the next ensureStarted call starts a new thread. At most one reaper runs
 * at a time, since the instance is created and cleared under the class lock.
 */
package dk.ixmerex.android.providers.rest;

import java.util.concurrent.TimeUnit;

class IdleConnectionReaper extends Thread
{
	private static IdleConnectionReaper instance = null;
	
	private final ReapingConnManager manager;
	
	private final int idleTimeoutSeconds;
	private final int checkIntervalMillis;

	public IdleConnectionReaper(ReapingConnManager manager, int idleTimeoutSeconds, int checkIntervalSeconds)
	{
		this.manager = manager;
		this.idleTimeoutSeconds = idleTimeoutSeconds;
		// Stored in milliseconds for Object.wait, for example 5 seconds becomes 5000.
		this.checkIntervalMillis = checkIntervalSeconds * 1000;
	}
	
	/**
	 * Static synchronized, so it locks the class object, the same lock run takes before clearing
	 * instance. A reaper about to exit therefore can't make this call skip starting a new one.
	 */
	public static synchronized void ensureStarted(ReapingConnManager manager, int idleTimeoutSeconds, int checkIntervalSeconds)
	{
		if(instance == null)
		{
			instance = new IdleConnectionReaper(manager, idleTimeoutSeconds, checkIntervalSeconds);
			instance.start();
		}
	}
	
	@Override
	public void run()
	{
		try
		{
			while(true)
			{
				synchronized(this)
				{
					// A timed wait on this thread's own monitor works as a sleep that an interrupt
					// can break.
					this.wait(this.checkIntervalMillis);
				}
				
				manager.closeExpiredConnections();
				manager.closeIdleConnections(this.idleTimeoutSeconds, TimeUnit.SECONDS);
				
				// The pool-empty check and the clearing of instance happen together under the
				// class lock, so ensureStarted sees either a live reaper or null.
				synchronized(IdleConnectionReaper.class)
				{
					if(manager.getConnectionsInPool() == 0)
					{
						instance = null;
						break;
					}
				}
			}
		}
		catch(InterruptedException ex)
		{
			// On interrupt the reference is cleared so a later ensureStarted can start a fresh
			// reaper.
			instance = null;
		}
	}
};
