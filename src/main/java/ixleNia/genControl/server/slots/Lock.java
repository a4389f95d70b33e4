package ixleNia.genControl.server.slots;

/**
 * A binary lock with no owner thread. One thread may lock it and another unlock it, as
 * ExecutorGroup.run does for its caller.
 */
public class Lock
{
	// ########## Fields
	/** true => locked else false */
	private boolean m_bLocked = false; 

	/** Gets the lock (if necessary) */
	public synchronized void lockAndWaitIfNecessary()
	{
		boolean bInterrupted = false;
		while( m_bLocked )
		{
			try
			{
				wait();
			}
			catch( InterruptedException rInterruptedException )
			{
				// An interrupt does not abort acquiring. The interrupt status is restored once the
				// lock is held.
				bInterrupted = true; 
			}
		}
		m_bLocked = true;

		if( bInterrupted )
		{
			Thread.currentThread().interrupt();
		}
	}

	/** Releases the lock */
	public synchronized void unlockAndNotify()
	{
		m_bLocked = false;
		notify(); // wakes a single waiting thread
	}
}
