package ixleNia.genControl.server.slots;

import ixleNia.genControl.Logger;

/**
 * The outcome of one roblet run: the return value or the first throwable, and whether the observed
 * group still has live threads.
 */
public class Result
{
	// ########## Fields
	/** The Logger calls */
	private final Logger mf_rLogger;
	/** The Slot used to collect the result for */
	private final String mf_strSlot;
	/** Thread group to use to start the waiter for the result */
	private final ThreadGroup m_rThreadGroup_ForWaiter;
	/** Thread group to observe (its lifetime is equivalent to that 
	 * of the roblet being executed) */
	private final ThreadGroup m_rThreadGroup_ToObserve;
	/** Roblet's return value on successful execution */
	private Object m_rObject = null;
	/** Roblet's error value on exceptional execution */
	private Throwable m_rThrowable = null;

	/** Constructor */
	public Result( final Logger rLogger, final String strSlot, 
			final ThreadGroup rThreadGroup_ForWaiter, 
			final ThreadGroup rThreadGroup_ToObserve )
	{
		mf_rLogger = rLogger;
		mf_strSlot = strSlot;
		m_rThreadGroup_ForWaiter = rThreadGroup_ForWaiter; 
		m_rThreadGroup_ToObserve = rThreadGroup_ToObserve;
	}

	/** Sets the roblet's return value */
	public void setReturn( final Object rObject )
	{
		// Written by the executor thread and read by ExecutorGroup.run after join returns.
		m_rObject = rObject;
	}

	/** Gets the roblet's return value */
	public Object getReturn()
	{
		return( m_rObject );
	}

	/** Sets the error which caused the roblet's execution to fail; only the 
	 * first one is kept */
	synchronized public void setThrowable( final Throwable rThrowable, 
			final Thread rThread )
	{
		// The first throwable wins. The executor's exception stays even when the RuntimeException
		// it throws afterwards arrives here too.
		if( m_rThrowable != null ) return;
		m_rThrowable = rThrowable;
		if( mf_rLogger.slots )
		{
			mf_rLogger.slots( this, "Uncaught throwable " + rThrowable + 
				" in " + rThread + " of roblet in " + mf_strSlot ); 
		}
	}

	/** Tells whether the roblet homed here has ended its execution */
	public boolean ended()
	{
		// activeCount is an estimate that includes subgroups. Zero means no live thread is left in
		// the observed group.
		return( m_rThreadGroup_ToObserve.activeCount() == 0 );
	}

	/** Joins with the roblet started here */
	public Throwable join( final Thread rThread_Main_ToObserve )
	{
		// The waiter runs in its own thread group, outside the observed group
		final String strName = m_rThreadGroup_ToObserve.getName() + " waiter"; //$NON-NLS-1$
		// Runs in the ForWaiter group, so the waiter itself never keeps ended() false.
		final Thread th = new Thread( m_rThreadGroup_ForWaiter, strName )
		{
			public void run()
			{
				// While the observed thread is alive and the observed group is alive
				do
				{
					try
					{
						// The 500 ms timeout makes the loop recheck. It stops once the executor
						// thread has died, even if other roblet threads still run.
						rThread_Main_ToObserve.join( 500 );
					}
					catch( InterruptedException rInterruptedException )
					{
						rInterruptedException.printStackTrace();
					}
				}
				while( rThread_Main_ToObserve.isAlive() && !ended() );
			}
		};
		th.start();
		try
		{
			th.join();
		}
		catch( InterruptedException rInterruptedException )
		{
			rInterruptedException.printStackTrace();
			// Stopped waiting before the roblet ended: reported as its throwable, not as success.
			setThrowable( rInterruptedException, Thread.currentThread() );
		}
		// Null when nothing was recorded.
		return( m_rThrowable );
	}
}
