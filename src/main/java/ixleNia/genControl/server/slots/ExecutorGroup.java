package ixleNia.genControl.server.slots;

import ixleNia.genControl.Logger;
import ixleNia.genControl.client.server.ExecutionException;
import ixleNia.genControl.client.server.OwnerException;

import org.roblet.Roblet;
import org.roblet.Robot;

/**
 * The thread group holding the roblet's threads. It is a child of its SlotGroup, so everything the
 * roblet starts is counted by Result.ended().
 */
class ExecutorGroup extends ThreadGroup
{
	// ########## Fields
	final Logger mf_rLogger;
	/** The SlotList to dismiss upon termination */
	final SlotList m_rSlotList;
	/** The SlotGroup to dismiss for the parent SlotList upon termintation */
	final SlotGroup m_rSlotGroup;
	/** The Roblet to run at start ((re)set for the next execution here) */
	private Roblet m_rRoblet;
	/** Keeps Roblet output plus status */
	Result m_rResult;

	private volatile boolean m_bForcedStop = false;


	ExecutorGroup( final Logger rLogger, final SlotList rSlotList, 
			final SlotGroup rSlotGroup, final String strName )
	{
		super( rSlotGroup, strName );
		mf_rLogger = rLogger;
		m_rSlotList = rSlotList;
		m_rSlotGroup = rSlotGroup;
	}

	/** Runs a Roblet in a slot; blocks until the Roblet's executor thread 
	 * terminates.
	 *
	 * @param rRoblet The Roblet to run
	 * @param rLock The Lock to release once the Roblet has been started
	 * @param rRobot The Robot instance to feed to the Roblet
	 * @return The roblet's return value */
	Object run( final Roblet rRoblet, final Lock rLock, final Robot rRobot )
		throws ExecutionException, OwnerException
	{
		// A new Result per run, so a throwable kept from an earlier run cannot block recording the
		// new one.
		m_rRoblet = rRoblet;
		m_rResult = new Result( mf_rLogger, m_rSlotGroup.getName(),
			m_rSlotGroup, this ); // this group is the one observed

		// The lock is released only after the executor thread has started.
		final Thread rExecutorThread = start( m_rRoblet, rRobot );

		// Let the caller waiting on the lock proceed
		rLock.unlockAndNotify();

		// Join the roblet to catch any error and return the result -- 
		// this blocks until the roblet finishes or is killed 
		final Throwable rThrowable = join( rExecutorThread );

		// If all of the roblet's threads have ended, free the slot now;
		// otherwise free it once they have ended
		if( m_rResult.ended() )
		{
			m_rSlotList.destroy( m_rSlotGroup, Thread.currentThread() );
		}
		else
		{
			final String strName = getName() + " unattended waiter"; //$NON-NLS-1$
			// Polls every 500 ms. It runs in the SlotGroup, outside this group, so it never counts
			// towards ended().
			new Thread( m_rSlotGroup, strName )
			{
				public void run()
				{
					while( true )
					{
						if( m_rResult.ended() )
						{
							if( mf_rLogger.slots )
							{
								mf_rLogger.slots( this, 
									"Finished roblet in " //$NON-NLS-1$
									+ m_rSlotGroup.getName() );
							}
							m_rSlotList.destroy( m_rSlotGroup, this );
							break;
						}
						else
						{
							try
							{
								sleep( 500 );
							}
							catch( InterruptedException rInterruptedException )
							{
								// An interrupt does not end the loop. It only prints the trace.
								rInterruptedException.printStackTrace();
							}
						}
					}
				}
			}.start();
		}

		// The roblet was stopped by force
		if( m_bForcedStop )
		{
			// Checked before the throwable, so a forced stop reports OwnerException even when the
			// stop left a ThreadDeath.
			throw( new OwnerException( "Forced to give up mastership" ) );
		}

		// Throw the exception if any
		if( rThrowable != null )
		{
			throw( new ExecutionException( rThrowable ) );
		}

		// Return the result 
		return( m_rResult.getReturn() );
	}

	private Thread start( final Roblet rRoblet, final Robot rRobot )
	{
		// The identity hash ignores any overridden hashCode, giving names like
		// "MyRoblet@1b6d3586".
		final int iHashCode = System.identityHashCode( rRoblet );
		final String strRoblet = rRoblet.getClass().getName() + "@" //$NON-NLS-1$ 
			+ Integer.toHexString( iHashCode );

		if( mf_rLogger.slots )
		{
			mf_rLogger.slots( this, "Running roblet " + strRoblet 
				+ " in " + m_rSlotGroup.getName() );
		}

		// Created in this group, so the executor and every thread it starts are stopped by stop()
		// and counted by ended().
		final Thread rExecutorThread = new Executor( this, 
			"executor " + strRoblet, mf_rLogger, rRoblet, rRobot, m_rResult ); //$NON-NLS-1$

		rExecutorThread.start();

		return( rExecutorThread );
	}

	private Throwable join( final Thread rExecutorThread )
		throws ExecutionException
	{
		final Throwable rThrowable = m_rResult.join( rExecutorThread );
		if( rThrowable != null )
		{
			// A ThreadDeath from stop() is only logged differently. It is still returned and
			// becomes an ExecutionException unless the stop was forced.
			if( rThrowable instanceof ThreadDeath )
			{
				if( mf_rLogger.slots )
				{
					mf_rLogger.slots( this, "Roblet in " + m_rSlotGroup.getName() 
						+ " has been stopped" );
				}
			}
			else if( mf_rLogger.slots )
			{
				mf_rLogger.slots( this, "Roblet in " + m_rSlotGroup.getName() 
					+ " ended with exception " + rThrowable );
			}
		}
		else if( m_rResult.ended() ) 
		{
			if( mf_rLogger.slots )
			{
				mf_rLogger.slots( this, "Finished roblet in " 
					+ m_rSlotGroup.getName() );
			}
		}
		return( rThrowable );
	}

	// ########## thread group overrides
	void stop( final boolean bForced )
	{
		// Set before stop(), so run sees the flag once join returns.
		if( bForced ) m_bForcedStop = true;
		stop();
	}

	public void uncaughtException( final Thread rThread, final Throwable rThrowable )
	{
		// Errors also go through the parent group's handling. All throwables are then recorded and
		// halt the slot.
		if( rThrowable instanceof Error )
		{
			super.uncaughtException( rThread, rThrowable );
		}
		if( mf_rLogger.slots ) mf_rLogger.slots( this, 
			"Caught throwable " + rThrowable + " in " + m_rSlotGroup.getName() ); 
		m_rResult.setThrowable( rThrowable, rThread );
		// Any uncaught throwable in any roblet thread halts the whole slot, unforced.
		m_rSlotGroup.halt( false );
	}

	public String toString()
	{
		return getName() + "[maxpri=" + getMaxPriority() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
